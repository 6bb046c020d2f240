/*
 * STAND-IN for the framework's scheduler: calls crontabJob of the classes named by the context parameter
 * crontabJobs (comma separated), once at start and then daily, and writes each report to the log.
 */
package com.ralvitra.common;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.servlet.LogonSvlt;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Crontab implements ServletContextListener {

	private ScheduledExecutorService scheduler;

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		String jobs = sce.getServletContext().getInitParameter("crontabJobs");
		ApplParmFull ap = LogonSvlt.getApFull(sce.getServletContext());
		scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "crontab");
			t.setDaemon(true);
			return t;
		});
		scheduler.scheduleAtFixedRate(() -> {
			for (String job : jobs.split(",")) {
				try {
					CrontabInterface bean = (CrontabInterface) Class.forName(job.trim())
							.getConstructor(ApplParmFull.class).newInstance(ap);
					ap.writeLog(bean.crontabJob(ap).getMsg());
				} catch (Exception e) {
					ap.writeLog("crontab " + job + ": " + e);
				}
			}
		}, 0, 1, TimeUnit.DAYS);
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		scheduler.shutdownNow();
	}
}
