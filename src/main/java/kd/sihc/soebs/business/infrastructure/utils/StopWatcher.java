/*
 * Wraps a commons-lang3 StopWatch: startWatchTime returns a running watch, and the caller passes
 * that same watch to stopWatchTime to read the elapsed milliseconds.
 */
package kd.sihc.soebs.business.infrastructure.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Description:  用于方法运行时间提示
 * 
 */
public class StopWatcher {
	
	/**
	 * 开始记时
	 * 
	 * @return 提供时间计算的方法
	 */
	public static StopWatch startWatchTime() {
		
		StopWatch watch = new StopWatch();
		watch.start();
		
		return watch;
	}
	
	
	/**
	 * 结束方法并计时
	 * 
	 * @param watch
	 * @return 耗时（毫秒）
	 */
	public static long stopWatchTime(StopWatch watch) {
		
		// A null or already stopped watch yields 0 instead of letting StopWatch throw, so stopping
		// twice is harmless.
		if(HRObjectUtils.isEmpty(watch) || watch.isStopped()) {
			
			return 0;
		} else {
			
			watch.stop();
			return watch.getTime();
		}
	}

}
