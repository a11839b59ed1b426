/*
 * Stand-in for Google's android.arch.lifecycle.LifecycleOwner (Google's Maven only, not served here).
 * Only a supertype of the support library's Fragment / FragmentActivity, so that the JVM can load
 * them when Glide's with() checks "instanceof FragmentActivity". No member of it is called.
 */
package android.arch.lifecycle;

public interface LifecycleOwner {
}
