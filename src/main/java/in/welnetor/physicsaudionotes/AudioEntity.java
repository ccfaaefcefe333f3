/*
 * Holds one track's display title and the raw resource name its audio is looked up by, with a
 * no-argument constructor and setters so it can be filled one field at a time.
 */
package in.welnetor.physicsaudionotes;

public class AudioEntity {

    private String audioTitle;
    private String audioFileName;

    public AudioEntity() {

    }

    public AudioEntity(String audioTitle, String audioFileName) {
        this.audioTitle = audioTitle;
        this.audioFileName = audioFileName;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }
}
