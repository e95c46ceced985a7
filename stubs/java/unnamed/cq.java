// Stand-in for the obfuscated client configuration of the 1.x object-storage SDK behind LogUploader.
package unnamed;

public class cq {

	int connectTimeoutMs;
	int socketTimeoutMs;
	int maxConcurrentRequests;
	boolean flag;

	public cq() {
	}

	public void a(int connectTimeoutMs) {
		this.connectTimeoutMs = connectTimeoutMs;
	}

	public void b(int socketTimeoutMs) {
		this.socketTimeoutMs = socketTimeoutMs;
	}

	public void c(int maxConcurrentRequests) {
		this.maxConcurrentRequests = maxConcurrentRequests;
	}

	public void a(boolean flag) {
		this.flag = flag;
	}
}
