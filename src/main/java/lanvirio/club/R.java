package lanvirio.club;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int cafe=0x7f020001;
        public static final int cinema=0x7f020002;
        public static final int club=0x7f020003;
        public static final int dodgy=0x7f020004;
        public static final int event=0x7f020005;
        public static final int food=0x7f020006;
        public static final int health=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int info=0x7f020009;
        public static final int kewl=0x7f02000a;
        public static final int menu=0x7f02000b;
        public static final int none=0x7f02000c;
        public static final int ok=0x7f02000d;
        public static final int pub=0x7f02000e;
        public static final int restaurant=0x7f02000f;
        public static final int save=0x7f020010;
        public static final int shop=0x7f020011;
        public static final int soso=0x7f020012;
        public static final int souvenir=0x7f020013;
        public static final int takeaway=0x7f020014;
        public static final int tepid=0x7f020015;
    }
    public static final class id {
        public static final int Text2=0x7f07000c;
        public static final int TextView01=0x7f07000e;
        public static final int TextView02=0x7f070008;
        public static final int TextView03=0x7f07000b;
        public static final int TextView04=0x7f07000a;
        public static final int TextView05=0x7f070006;
        public static final int TextView07=0x7f070010;
        public static final int abuse=0x7f070017;
        public static final int avg=0x7f070022;
        public static final int bname=0x7f07000f;
        public static final int category=0x7f070009;
        public static final int change=0x7f070029;
        public static final int data=0x7f07002f;
        public static final int date=0x7f07001f;
        public static final int day=0x7f07002d;
        public static final int delete=0x7f07001d;
        public static final int email=0x7f07000d;
        public static final int events=0x7f070028;
        public static final int expire=0x7f070019;
        public static final int fail=0x7f070004;
        public static final int hits=0x7f070021;
        public static final int image=0x7f070014;
        public static final int img=0x7f070025;
        public static final int img2=0x7f070023;
        public static final int logoff=0x7f07002c;
        public static final int logon=0x7f070005;
        public static final int map=0x7f070018;
        public static final int message=0x7f070013;
        public static final int month=0x7f07002e;
        public static final int msgs=0x7f070020;
        public static final int name=0x7f070007;
        public static final int password=0x7f070003;
        public static final int post=0x7f07001c;
        public static final int rate=0x7f070016;
        public static final int rating=0x7f070015;
        public static final int register=0x7f070012;
        public static final int row=0x7f07001e;
        public static final int stats=0x7f07002b;
        public static final int text=0x7f07002a;
        public static final int text1=0x7f070000;
        public static final int text2=0x7f070002;
        public static final int textView1=0x7f07001a;
        public static final int textView2=0x7f07001b;
        public static final int tit=0x7f070026;
        public static final int trans=0x7f070024;
        public static final int txt=0x7f070027;
        public static final int user=0x7f070001;
        public static final int web=0x7f070011;
    }
    public static final class layout {
        public static final int add=0x7f030000;
        public static final int detail=0x7f030001;
        public static final int edit=0x7f030002;
        public static final int list_hit=0x7f030003;
        public static final int list_item=0x7f030004;
        public static final int list_single=0x7f030005;
        public static final int list_spinner=0x7f030006;
        public static final int main=0x7f030007;
        public static final int map=0x7f030008;
        public static final int message=0x7f030009;
        public static final int publisher=0x7f03000a;
        public static final int stats=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int check=0x7f05000a;
        public static final int fail=0x7f05000b;
        public static final int log=0x7f050010;
        public static final int max=0x7f05000f;
        public static final int no_field=0x7f05000e;
        public static final int no_gps=0x7f050006;
        public static final int no_internet=0x7f050005;
        public static final int no_message=0x7f05000d;
        public static final int no_photo=0x7f050008;
        public static final int not_upload=0x7f050001;
        public static final int on_gps=0x7f050007;
        public static final int rated=0x7f05000c;
        public static final int restart=0x7f050011;
        public static final int server=0x7f050004;
        public static final int upload_server=0x7f050002;
        public static final int uploaded=0x7f050003;
        public static final int wait=0x7f050009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
