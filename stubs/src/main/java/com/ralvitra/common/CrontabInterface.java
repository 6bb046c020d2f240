/*
 * STAND-IN for the framework interface com.ralvitra.common.CrontabInterface: a job the scheduler runs daily.
 */
package com.ralvitra.common;

import com.ralvitra.db.ApplParmFull;
import com.ralvitra.db.ResParm;

public interface CrontabInterface {

	ResParm crontabJob(ApplParmFull ap);
}
