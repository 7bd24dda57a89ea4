/*
 * Turns two broadcast actions into event-bus messages. A finished course and a failed progress
 * send each post an EventMessage with its own code and the McPcSubTaskTicket taken from the
 * intent. Any other action is ignored.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;

/**
 * 课程完成广播
 */
public class CourseFinishReceiver extends BroadcastReceiver {

   public static final String ACTION_COURSE_FINISH = "ACTION_COURSE_FINISH";
   public static final String ACTION_SEND_PROGRESS_FAIL= "ACTION_SEND_PROGRESS_FAIL";

   @Override
   public void onReceive(Context context, Intent intent) {
      // The constant is on the left, so a null action simply matches nothing. If the extra is
      // absent, the posted ticket is null.
      if (ACTION_COURSE_FINISH.equals(intent.getAction())) {
         McPcSubTaskTicket ticket = (McPcSubTaskTicket) intent.getSerializableExtra("mc_pc_sub_task_ticket");
         EventBus.getInstance().post(new EventMessage(4131, ticket));
      } else if (ACTION_SEND_PROGRESS_FAIL.equals(intent.getAction())) {
         McPcSubTaskTicket ticket = (McPcSubTaskTicket) intent.getSerializableExtra("mc_pc_sub_task_ticket");
         EventBus.getInstance().post(new EventMessage(4133, ticket));
      }
   }
}
