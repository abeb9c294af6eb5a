/*
 * Hosts one IB Key flow. Its view is a bare FrameLayout with the ibkey_host_container id, and the
 * controller puts its pages there as child fragments. The controller is made when the view is
 * created and started with the saved state, so it can pick up a restored page. It is bound to its
 * model from resume to pause, and the flow's model is destroyed with the fragment only when the
 * activity is finishing.
 */
package cylerel.activity.ibkey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ib.factory.NamedLogger;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import cylerel.activity.base.BaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The fragment an IbKeyActivity shows: it holds the flow's controller, made by createController(),
 * and the flow's pages as child fragments.
 *
 * @param <C> type of the controller
 * @param <M> type of the flow's model
 */
public abstract class IbKeyHostFragment<C extends IbKeyFragmentController, M extends IbKeyBaseTransactionModel> extends BaseFragment<BaseSubscription> {
    public final NamedLogger LOG = new NamedLogger(getClass().getSimpleName());

    /**
     * This is null until onViewCreatedGuarded runs, so controller() returns null before that
     * point.
     */
    private C m_controller;

    public abstract C createController(Bundle savedInstanceState, int requestCode);

    public C controller() {
        return m_controller;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout holder = new FrameLayout(inflater.getContext());
        // Controllers look up and add their pages under this id, so it must stay
        // ibkey_host_container.
        holder.setId(R.id.ibkey_host_container);
        return holder;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // The request code passed here is always 0.
        m_controller = createController(savedInstanceState, 0);
        m_controller.start(getChildFragmentManager(), savedInstanceState);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Binding happens after the super call on resume and unbinding before it on pause, so the
        // two mirror each other.
        m_controller.bindToModel();
    }

    @Override
    public void onPauseGuarded() {
        m_controller.unbindFromModel();
        super.onPauseGuarded();
    }

    @Override
    public void onDestroyGuarded() {
        // The model is destroyed only when the activity is finishing, so a configuration change
        // keeps it. When the view was never created, the controller is null and this step is
        // skipped.
        IbKeyBaseTransactionModel model = m_controller != null && requireActivity().isFinishing() ? m_controller.getValidModel() : null;
        if (model != null) {
            model.destroy();
        }
        super.onDestroyGuarded();
    }
}
