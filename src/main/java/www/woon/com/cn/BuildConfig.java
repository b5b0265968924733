package www.woon.com.cn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
