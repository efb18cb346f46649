package lanvirio.club;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
