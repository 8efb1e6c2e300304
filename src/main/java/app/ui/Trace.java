/*
 * Static tracing hooks: the lifecycle methods are empty, and both logging methods print the
 * exception's stack trace only while printStackTraces is true.
 */
package app.ui;

/**
 * Tracing hooks; exceptions are only printed while printStackTraces is enabled.
 **/
public final class Trace{

	/**
	 * False by default, so logged exceptions are dropped silently until some code sets it.
	 */
	public static boolean printStackTraces = false;
	public final static void onBegin(){
		
	}
	public final static void onEnd(){
		
	}
	public final static void onStart(){
		
	}
	public final static void onStop(){
		
	}
	public final static void onReset(){
		
	}
	public final static void onFinish(){
		
	}
	public final static void logError(Exception ex){
		if( printStackTraces)
			ex.printStackTrace();
	}
	public final static void logException(Exception ex){
		if( printStackTraces)
			ex.printStackTrace();
	}

}
