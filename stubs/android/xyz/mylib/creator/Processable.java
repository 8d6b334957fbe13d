/*
 * Stand-in for the progress callback of the image-to-video creator library (not served).
 */
package xyz.mylib.creator;

public interface Processable {
    void onProcess(int process);
}
