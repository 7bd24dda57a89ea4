/*
 * Checks under Robolectric that the same ApiService call is accepted while the backend signs its
 * answers correctly and refused once it signs them wrongly. The first call doubles as a baseline:
 * the three roadmap entries show that the request and data are sound, so the later refusal can
 * come only from the signature.
 */
package com.alvetro.niuwa.logic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.network.json.McTemplete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app refuses, through ApiClient as it calls the server, an answer whose checksum fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @Test
    public void anAnswerWhoseChecksumFailsIsRefusedByTheApp() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        McTemplete signed = api.getLessonRoadmap(null, "mc", null).toBlocking().first();
        assertEquals(3, signed.data.roadmap.size());

        // Set only after the good call, so that the one change between the two requests is how the
        // answer is signed.
        Backend.store().signNextWrongly = true;
        try {
            api.getLessonRoadmap(null, "mc", null).toBlocking().first();
            fail("the answer was taken");
        } catch (RetrofitException e) {
            // The refusal surfaces as a RetrofitException, and ApiClient maps it to a server error
            // entity that carries the generic unknown-error code.
            assertEquals(ErrorHandlingCallAdapterFactory.UNKNOWN_ERROR_CODE, ApiClient.getInstance().toServerErrorEntity(e).code);
        }
    }
}
