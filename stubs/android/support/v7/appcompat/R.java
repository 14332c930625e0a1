// Stand-in for the support library's resources: its theme attributes are the platform's.
package android.support.v7.appcompat;

public final class R {
    public static final class attr {
        public static final int selectableItemBackgroundBorderless =
                android.R.attr.selectableItemBackgroundBorderless;
        public static final int colorControlActivated = android.R.attr.colorControlActivated;
    }
}
