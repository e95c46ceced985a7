/*
 * Thread carrying a server time, class start time, course length and the shared progress holder,
 * all set by the four-argument constructor or left at defaults by the empty one.
 */
package unnamed;

public class ClassingProgressThread extends Thread{

	public boolean running = true;
	public long serverTime;
	public long timeClassBegin;
	public double courseTimeLen;
	public ClassingProgress progressVO;
	
	public ClassingProgressThread() {
	}
	
	public ClassingProgressThread(long serverTime, long timeClassBegin, double courseTimeLen, ClassingProgress progressVO) {
		this.serverTime = serverTime;
		this.timeClassBegin = timeClassBegin;
		this.courseTimeLen = courseTimeLen;
		this.progressVO = progressVO;
	}
	
	@Override
    public void run() {
    }
    
}
