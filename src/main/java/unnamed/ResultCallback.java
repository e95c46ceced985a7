/*
 * Callback that receives one result as an integer flag plus a string response.
 */
package unnamed;

public interface ResultCallback {
    void onResult(int flag,String response);
}
