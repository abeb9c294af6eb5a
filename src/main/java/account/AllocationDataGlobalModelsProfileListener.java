/*
 * Waits for two allocation data responses, global models and groups/profiles, then calls
 * notifyAllAllocationsReceived once both have arrived or a one-second timer gives up. subscribe
 * resets both flags, starts the timer and sends the requests through Control's
 * AllocationDataRequestManager. Each listener Runnable sets its own flag and calls
 * checkResponseStateAndStopTimerIfNeeded. The timer's fallback sets both flags on the UI thread,
 * so the subclass is notified even if no response arrives. unSubscribe stops the timer and
 * detaches both listeners.
 */
package account;

import control.Control;

import cylerel.shared.app.BaseTwsPlatform;

import utils.S;
import utils.Timer;

public abstract class AllocationDataGlobalModelsProfileListener {
    public final String m_logPrefix;
    public Timer m_allocResponseSnoozer;
    public boolean m_globalModelsReceived;
    public boolean m_groupsAndProfilesReceived;

    public AllocationDataGlobalModelsProfileListener(String logPrefix) {
        m_logPrefix = logPrefix;

    }

    public static Control control(){
        return Control.instance();
    }

    public void subscribe(){
        // Stops any timer left from an earlier subscribe so that it cannot mark this fresh
        // subscription as complete.
        if (m_allocResponseSnoozer != null) {
            m_allocResponseSnoozer.stopTimer();
        }
        m_globalModelsReceived = false;
        m_groupsAndProfilesReceived = false;

        // After 1000 ms without completion, the timer forces both flags true and notifies on the
        // UI thread; it is stopped earlier if both real responses arrive first.
        m_allocResponseSnoozer = Timer.runLater("AllocationDataGlobalModelsProfileListener-"+m_logPrefix+"-Alloc-Snoozer", 1000L, new Runnable() {
            @Override
            public void run() {
                S.err("AllocationDataGlobalModelsProfileListener.subscribe-"+m_logPrefix+" stopped Allocation listening since no response back too long notifying");
                BaseTwsPlatform.invokeInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        m_globalModelsReceived = true;
                        m_groupsAndProfilesReceived = true;
                        checkResponseStateAndStopTimerIfNeeded();
                    }
                });
            }
        });

        AllocationDataRequestManager allocReqManager = control().allocatDataHolder().allocDataReqManager();
        // When models are disabled, no global models request is sent, so that flag is set at once
        // and only groups/profiles remain to wait for.
        if (control().userAccountTypes().isModelsEnabled()) {
            allocReqManager.request(AllocationDataRequestManager.RequestType.GLOBAL_MODELS, m_globalModelListener);
        } else {
            m_globalModelsReceived = true;
        }
        allocReqManager.request(AllocationDataRequestManager.RequestType.GROUPS_PROFILES, m_groupsAndProfilesListener);
    }

    /**
     * Acts only when both flags are true; stopping the timer here keeps the fallback from firing
     * after a normal completion.
     */
    public final void checkResponseStateAndStopTimerIfNeeded() {
        if (m_globalModelsReceived && m_groupsAndProfilesReceived) {
            if (m_allocResponseSnoozer != null) {
                m_allocResponseSnoozer.stopTimer();
            }

            notifyAllAllocationsReceived();
        }
    }

    public final Runnable m_globalModelListener = new Runnable() {
        @Override
        public void run() {
            m_globalModelsReceived = true;
            checkResponseStateAndStopTimerIfNeeded();
        }
        @Override
        public String toString() {
            return "AllocationDataGlobalModelsProfileListener.globalModelListener:" + m_logPrefix;
        }
    };

    public final Runnable m_groupsAndProfilesListener = new Runnable() {
        @Override
        public void run() {
            m_groupsAndProfilesReceived = true;

            checkResponseStateAndStopTimerIfNeeded();
        }

        @Override
        public String toString() {
            return "AllocationDataGlobalModelsProfileListener.groupsAndProfilesListener:" + m_logPrefix;
        }
    };

    /**
     * Leaves both flags as they are; a later subscribe resets them.
     */
    public void unSubscribe() {
        if (m_allocResponseSnoozer != null) {
            m_allocResponseSnoozer.stopTimer();
        }

        AllocationDataRequestManager allocReqManager = control().allocatDataHolder().allocDataReqManager();
        allocReqManager.unSubscribe(m_globalModelListener);
        allocReqManager.unSubscribe(m_groupsAndProfilesListener);
    }

    public abstract void notifyAllAllocationsReceived();

    public boolean globalModelsReceived() {
        return m_globalModelsReceived;
    }

    public boolean groupsAndProfilesReceived() {
        return m_groupsAndProfilesReceived;
    }
}//end of AllocationDataGlobalModelsProfileListener
