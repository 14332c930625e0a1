// Stand-in for the support library's annotation: marks an int that holds a drawable resource id.
package android.support.annotation;

public @interface DrawableRes {
}
