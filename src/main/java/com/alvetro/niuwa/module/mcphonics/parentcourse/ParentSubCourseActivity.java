/*
 * A web page screen for one parent sub-course. onCreate reads the sub-task id, the type and a
 * McPcSubTaskTicket from the launch intent. When the page goes back, it posts event 4131 carrying
 * that ticket on the app's EventBus.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.content.Intent;
import android.os.Bundle;

import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class ParentSubCourseActivity extends InternalWebActivity {

    private String typ;
    private String id;
    private McPcSubTaskTicket mcPcSubTaskTicket;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            typ = intent.getStringExtra("typ");
            // The ticket stays null when the launcher did not add it, which
            // ParentCourseDetailAdapter does when no lesson was set.
            mcPcSubTaskTicket = (McPcSubTaskTicket) getIntent().getSerializableExtra("mc_pc_sub_task_ticket");

        }
    }

    @Override
    public void brideGoBack() {
        super.brideGoBack();

        // This is posted after the parent's back handling, and the ticket is sent as is, even when
        // it is null.
        EventBus.getInstance().post(new EventMessage(4131, mcPcSubTaskTicket));
    }
}
