/*
 * Keeps QSRAutoService started through JobScheduler: each time the job fires, it starts the
 * service and schedules itself again, so one scheduleJob call begins a repeating chain.
 */
package com.qihoo.srautosdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class QSRAutoJobService extends JobService {

  /**
   * Uses job id 0, so scheduling again replaces a pending job with that id; the job runs between 3
   * seconds and 10 minutes after scheduling.
   */
  public static void scheduleJob(Context context) {
    try {
      ComponentName serviceName = new ComponentName(context, QSRAutoJobService.class);
      JobInfo.Builder jobinfo = new JobInfo.Builder(0, serviceName);
      jobinfo.setMinimumLatency(3000);
      jobinfo.setOverrideDeadline(600*1000);
      JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
      jobScheduler.schedule(jobinfo.build());

    } catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    Intent mIntent = new Intent(this.getApplicationContext(), QSRAutoService.class);
    this.getApplicationContext().startService(mIntent);
    // The job has no periodic setting, so rescheduling here keeps the chain going.
    scheduleJob(this.getApplicationContext());
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    // Returning true asks JobScheduler to reschedule the job if the system stops it early.
    return true;
  }
}
