/*
 * Hosts the MTA editing screen. onCreateGuarded lays out R.layout.mta, makes sure an
 * MtaSubscription exists, wraps this activity in an IMtaProvider and builds MtaActLogic on it.
 * Each lifecycle, key, back and dialog callback is then forwarded to that logic, and the logic's
 * processingDoneCanClose finishes the activity. The provider reaches the logic through m_logic, so
 * m_logic has to be built in onCreateGuarded before any forwarded callback runs.
 */
package cylerel.activity.mta;

import alerts.AlertInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.connection.util.ILog;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.mta.IMtaProvider;
import cylerel.shared.activity.mta.IMtaSubscription;
import cylerel.shared.activity.mta.MtaActLogic;

/**
 * The Mobile Trading Assistant screen: hosts MtaActLogic on the user's MTA alert (MtaSubscription);
 * back saves the changes and closes once the server has them.
 */
public class MtaActivity extends BaseActivity<MtaSubscription> {
    private MtaActLogic m_logic;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.mta);
        // The new instance is not kept here: its constructor registers it with SubscriptionMgr,
        // and the getSubscription() calls below rely on finding it there; an existing subscription
        // is reused with its loaded alert.
        if (getSubscription() == null) {
            new MtaSubscription(createSubscriptionKey());
        }
        // The provider's alert callbacks read m_logic when called, not now, so they depend on
        // m_logic being assigned just below.
        IMtaProvider provider = new IMtaProvider() {
            @Override
            public ILog logger() {
                return MtaActivity.this.logger();
            }

            @Override
            public Activity getActivity() {
                return MtaActivity.this;
            }

            @Override
            public View findViewById(int resId) {
                return MtaActivity.this.findViewById(resId);
            }

            @Override
            public View requireViewById(int resId) {
                return MtaActivity.this.requireViewById(resId);
            }

            @Override
            public IMtaSubscription subscription() {
                return getSubscription();
            }

            @Override
            public void updateFromAlertInfo(AlertInfo info) {
                m_logic.updateFromAlertInfo(info);
            }

            @Override
            public void addContract() {
                m_logic.addContract();
            }

            @Override
            public void alertSubmited() {
                m_logic.alertSubmited();
            }
        };
        // Closing is left to the logic: once it reports that processing is done, the activity
        // finishes.
        m_logic = new MtaActLogic(provider, getSubscription()) {
            @Override
            public void processingDoneCanClose() {
                finish();
            }
        };
    }

    /** The screen's logic, which the subscription tells of the server's replies. */
    MtaActLogic logic() {
        return m_logic;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_logic.onResumeGuarded();
    }

    @Override
    public void onPauseGuarded() {
        // The logic pauses before the base class, and on destroy it is torn down before the base
        // too, the reverse of the order used on resume.
        m_logic.onPause();
        super.onPauseGuarded();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        m_logic.onSaveInstanceStateGuarded(outState);
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        m_logic.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyGuarded() {
        m_logic.onDestroyGuarded();
        super.onDestroyGuarded();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so the screen stays open until the logic calls
        // processingDoneCanClose.
        m_logic.onBackPressed(true, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The logic sees the key first; the base handles it only when the logic returns false.
        return m_logic.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Dialog ids the logic builds are used as they are; a null from it falls back to the base
        // class.
        Dialog dialog = m_logic.onCreateDialog(id, this);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }
}
