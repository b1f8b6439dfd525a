/*
 * Base fragment that inflates the subclass layout and binds views in onCreateView. It subscribes
 * to ErrorVo events for its whole lifetime, from onCreate to onDestroy. Errors belonging to this
 * fragment's own transactions are passed to the baseErrorVo hook.
 */
package com.galnolor.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galnolor.base.log.MLog;
import com.galnolor.base.vo.ErrorVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements Handler.Callback {

	protected Transactions transactions;
	protected String TAG;
	protected WeakHandler handler;

	protected abstract int getLayout();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = getClass().getSimpleName();
		MLog.i(TAG, "onCreate");

		transactions = new Transactions();

		handler = new WeakHandler(this);

		// Registered in onCreate rather than onCreateView, so events still arrive while the view
		// is destroyed and recreated.
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MLog.i(TAG, "onCreateView");
		// Passing false leaves adding the view to the container.
		View view =  inflater.inflate(getLayout(), container, false);
		// Binding must follow inflation so the bound views exist.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MLog.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.i(TAG, "onDestroy");
		EventBus.getDefault().unregister(this); // destroy Observer
		handler.removeCallbacksAndMessages(null); // destroy Handler
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVo(ErrorVo errorVo) {
		if (!transactions.isMyTransaction(errorVo)) {
			return;  // not a transaction of this fragment
		}
		// Subclasses override this hook to react to errors from their own requests.
		baseErrorVo(errorVo);
	}

	protected void baseErrorVo(ErrorVo errorVo) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
