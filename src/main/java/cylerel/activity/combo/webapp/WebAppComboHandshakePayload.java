/*
 * Builds the handshake payload sent to the combo web app from the current start params, which
 * WebAppComboSubscription.handshakePayload supplies. All fields are nested in one object under
 * "CMB".
 */
package cylerel.activity.combo.webapp;

import android.util.Pair;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import cylerel.shared.options.OptionsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melneno.WebDrivenHandshakePayload;

public class WebAppComboHandshakePayload extends WebDrivenHandshakePayload {

    private final OptionsUtils.ComboWebAppStartParams m_params;

    public WebAppComboHandshakePayload(OptionsUtils.ComboWebAppStartParams params) {
        super("1", null);
        m_params = params;
    }

    @Override
    public void putExtrasToPayload(JSONObject payload) throws JSONException {
        JSONObject comboData = new JSONObject();
        // The nested object is attached before it is filled; later puts still appear in the
        // payload because the same object is referenced.
        payload.put("CMB", comboData);

        comboData.put("UCO", m_params.underlyingConidEx().conid());
        comboData.put("UST", m_params.underlyingSecType().key());
        comboData.put("SMB", m_params.underlyingSymbol());

        String exchangeStr = m_params.underlyingConidEx().exchange();
        // The exchange key is left out when BaseUtils.isNotNull rejects the value.
        if (BaseUtils.isNotNull(exchangeStr)) {
            comboData.put("UEX", exchangeStr);
        }
        comboData.put("STY", m_params.secType().key());

        Pair<ConidEx, Double> contractToRoll = m_params.contractToRoll();
        // Written only in ROLLOVER mode with a contract present. The array then holds exactly one
        // entry; for example, a pair of (conid 123, 5.0) becomes one object with POS 5.0 and CND
        // taken from conIdExchange.
        if (m_params.startupMode() == OptionsUtils.ComboWebAppStartupMode.ROLLOVER && contractToRoll != null) {
            JSONArray pos = new JSONArray();
            ConidEx conidEx = contractToRoll.first;
            // Unboxing the Double means a pair with a null amount throws NullPointerException
            // here.
            double amount = contractToRoll.second;
            JSONObject posObj = new JSONObject();
            posObj.put("CND", conidEx.conIdExchange());
            posObj.put("POS", amount);
            pos.put(posObj);
            comboData.put("ROP", pos);
        }
    }
}
