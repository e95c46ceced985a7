/*
 * Lets a fragment receive and post EventMessage objects over the default EventBus. Once
 * enableEventNotify(true) registers it, each posted message reaches both subscriber methods, which
 * forward it to one overridable hook on the main thread and another on a background thread.
 * Posting drops messages whose action is empty, and onDestroy unregisters only if registration
 * happened.
 */
package unnamed;

import android.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 实现consumer端收听功能。
 *
 */
public class BaseEventFragment extends Fragment {

	/**
	 * 客户端启用EventBus监听功能
	 */
	public void enableEventNotify(boolean enable) {
		// Passing false does nothing; unregistering happens only in onDestroy.
		if (enable) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage event) {
		onEventMainThreadNotifyArrived(event);
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(EventMessage event) {
		onEventAsyncThreadNotifyArrived(event);
	}

	protected void onEventMainThreadNotifyArrived(EventMessage event) {

	}

	protected void onEventAsyncThreadNotifyArrived(EventMessage event) {

	}

	protected void postNotifyEvent(EventMessage event) {
		if (event != null && !StringUtil.isEmpty(event.getAction())) {
			EventBus.getDefault().post(event);
		}
	}

	protected void postNotifyEvent(String action) {
		if (!StringUtil.isEmpty(action)) {
			EventBus.getDefault().post(new EventMessage(action));
		}
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
