// Stand-in for the support library's annotation: marks an int that holds a colour resource id.
package android.support.annotation;

public @interface ColorRes {
}
