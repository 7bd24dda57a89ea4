package com.alvetro.niuwa.logic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.network.json.McTemplete;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app refuses, through ApiClient as it calls the server, an answer whose checksum fails; files it fetches one
 * after another (as the story reader does) are each answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @Test
    public void anAnswerWhoseChecksumFailsIsRefusedByTheApp() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        McTemplete signed = api.getLessonRoadmap(null, "mc", null).toBlocking().first();
        assertEquals(3, signed.data.roadmap.size());

        Backend.store().signNextWrongly = true;
        try {
            api.getLessonRoadmap(null, "mc", null).toBlocking().first();
            fail("the answer was taken");
        } catch (RetrofitException e) {
            assertEquals(ErrorHandlingCallAdapterFactory.UNKNOWN_ERROR_CODE, ApiClient.getInstance().toServerErrorEntity(e).code);
        }
    }

    @Test
    public void twoFetchesInARowAreBothAnswered() throws InterruptedException {
        String base = Backend.startForApp();
        for (int i = 1; i <= 2; i++) {
            BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
            ApiClient.getInstance().get(base + "/media/story1-p" + i + ".png", null, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    answer.add(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.body().bytes();
                    answer.add(response.code());
                }
            });
            assertEquals(200, answer.poll(10, TimeUnit.SECONDS));
        }
    }
}
