package cn.daltetor.sportspone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
