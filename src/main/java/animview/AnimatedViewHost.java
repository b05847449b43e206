package animview;

import android.view.ViewGroup;

import l7.a_2;

/**
 * Exposes a view group together with start and stop operations.
 */
public interface AnimatedViewHost {

   ViewGroup getView();

   a_2 start();

   a_2 stop();
}
