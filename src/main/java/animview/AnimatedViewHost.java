/*
 * Exposes a view group plus asynchronous start and stop tasks.
 */
package animview;

import android.view.ViewGroup;

import com.facebook.react.interfaces.TaskInterface;

public interface AnimatedViewHost {

   ViewGroup getView();

   TaskInterface<Void> start();

   TaskInterface<Void> stop();
}
