package app.util;

/** Switches that tell this build's variant apart. */
public class FeatureUtils {

    /** This is not the "gj" variant, whose agreement texts differ. */
    public static boolean isGjBuild() {
        return false;
    }
}
