package net.torrario.avg.innocentbullet_gp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
