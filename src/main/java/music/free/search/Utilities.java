package music.free.search;

public class Utilities {
	
	
	//non-language-specific functions
	
	
	//returns a formatted version of the passed time  
	/**
	 * Function to convert milliseconds time to Timer Format 
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds){ 
		// Minutes are not zero-padded. For example, 3,725,000 ms gives "1:2:05" and 125,000 ms
		// gives "2:05".
		String finalTimerString = "";
		String secondsString = "";
	 
		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}
	 
	    // Prepending 0 to seconds if it is one digit
	    if(seconds < 10){ 
	    	secondsString = "0" + seconds;
	    }else{
	    	secondsString = "" + seconds;}
	 
	    finalTimerString = finalTimerString + minutes + ":" + secondsString;
	 
	    // return timer string
	    return finalTimerString;
	}
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public static int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
	 
		// Both values are cut to whole seconds first. For example, 30,500 of 120,000 gives 30/120,
		// which is 25. A total under 1000 ms divides by zero: 0/0 becomes NaN and yields 0, while
		// a positive value over 0 becomes Infinity and yields Integer.MAX_VALUE.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
	 
		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;

	    // return percentage
	    return percentage.intValue();}

	/**
	 * Function to convert progress percentage to milliseconds
	 * @param progress
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Whole seconds only. For example, progress 50 of 125,500 ms gives 125 s, then 62.5,
		// truncated to 62, returned as 62,000.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
	 
		// return current duration in milliseconds
		return currentDuration * 1000;
	}
}
