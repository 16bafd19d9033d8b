/*
 * Checks the talkingdata plugin against the TalkingDataAppCpa stub, whose calls are logged as JSON
 * records under its TAG. The delayed init runs before each test, so the init record is the newest
 * one at the start. Each test then makes plugin calls and either reads the newest record or
 * compares record counts to show that a call sent nothing.
 */
package com.brirenex.sdks.talkingdata;

import static org.junit.Assert.assertEquals;

import com.brirenex.sdks.base.AppTestCase;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class TalkingDataTest extends AppTestCase {

    @Before
    public void initDelay() {
        invoke("talkingdata", "talkingDataInitDelay", "{}");
    }

    private static JSONObject lastRecord() throws Exception {
        return new JSONObject(lastLog(TalkingDataAppCpa.TAG));
    }

    @Test
    public void initDelayReadsAppIdAndChannel() throws Exception {
        JSONObject record = lastRecord();
        assertEquals("init", record.getString("event"));
        assertEquals("talkingdata-app-id", record.getString("appId"));
        assertEquals("official", record.getString("channel"));
    }

    @Test
    public void customEventMapFiresOnlyMappedSlots() throws Exception {
        // Setting the map fires the slot mapped to active straight away, so the next line sees
        // custEvent1.
        invoke("talkingdata", "setTDCustomEventMap",
                "{\"value\":{\"active\":\"_cust1\",\"win\":\"_cust10\",\"lose\":\"\",\"draw\":\"_cust11\"}}");
        assertEquals("custEvent1", lastRecord().getString("event"));
        invoke("talkingdata", "onCollectionEvent", "{\"name\":\"win\"}");
        // A slot named _custN fires custEventN, so win, mapped to _cust10, gives custEvent10.
        assertEquals("custEvent10", lastRecord().getString("event"));
        int count = logs(TalkingDataAppCpa.TAG).size();
        // None of these calls adds a record. lose maps to an empty name, draw maps to _cust11,
        // which fires nothing unlike _cust1 and _cust10, and quit is not mapped yet.
        for (String name : new String[]{"lose", "draw", "quit"}) {
            invoke("talkingdata", "onCollectionEvent", "{\"name\":\"" + name + "\"}");
        }
        // The map is replaced: "win" and "active" are no longer mapped.
        invoke("talkingdata", "setTDCustomEventMap", "{\"value\":{\"quit\":\"_cust2\"}}");
        invoke("talkingdata", "onCollectionEvent", "{\"name\":\"win\"}");
        assertEquals(count, logs(TalkingDataAppCpa.TAG).size());
    }

    @Test
    public void userRegisterSendsNameAndId() throws Exception {
        invoke("talkingdata", "onUserRegister", "{\"name\":\"ann\",\"userID\":\"42\"}");
        assertEquals("register", lastRecord().getString("event"));
        // The account id joins name and userID with an underscore.
        assertEquals("ann_42", lastRecord().getString("accountId"));
    }

    @Test
    public void postUserLogsIn() throws Exception {
        invoke("talkingdata", "postUser", "{\"accountId\":\"acc-7\"}");
        assertEquals("login", lastRecord().getString("event"));
        assertEquals("acc-7", lastRecord().getString("accountId"));
    }

    @Test
    public void payResultPaysOnlyOnSuccess() throws Exception {
        invoke("talkingdata", "onPayResult", "{\"success\":1,\"orderId\":\"o-1\",\"name\":\"gems\",\"priceType\":\"CNY\",\"price\":6.99}");
        JSONObject record = lastRecord();
        assertEquals("pay", record.getString("event"));
        assertEquals("o-1", record.getString("orderId"));
        // The price is sent in hundredths: 6.99 becomes 699.
        assertEquals(699, record.getInt("amount"));
        assertEquals("CNY", record.getString("currencyType"));
        assertEquals("gems", record.getString("payType"));
        int count = logs(TalkingDataAppCpa.TAG).size();
        // success 0 sends no pay record.
        invoke("talkingdata", "onPayResult", "{\"success\":0,\"orderId\":\"o-2\"}");
        assertEquals(count, logs(TalkingDataAppCpa.TAG).size());
    }
}
