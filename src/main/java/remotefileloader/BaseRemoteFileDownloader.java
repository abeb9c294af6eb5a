package remotefileloader;

/** Base of the loaders of files kept on a server, such as company logos. */
public abstract class BaseRemoteFileDownloader {
    /** Told when a file has been downloaded. */
    public interface IRemoteFileDownloadCallback {
        /**
         * @param fileId what the file was asked for by, e.g. the logo's key
         * @param file the loaded file, in the form the loader keeps it (a Bitmap for logos)
         */
        void onFileDownloaded(String fileId, Object file);
    }
}
