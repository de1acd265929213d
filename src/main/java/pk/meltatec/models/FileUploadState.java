/*
 * Tracks one file upload's progress as JSON-mapped strings plus a failure counter, so the state
 * can be saved with toJson and read back by Gson. Every string getter turns null into an empty
 * string, which lets resetIfEmpty treat null and empty alike. reset sets every string back to
 * null, after which resetIfEmpty reports true. incrementSyncTriesFailedCount and
 * hasExceededRetries together put a limit on retries.
 */
package pk.meltatec.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FileUploadState
{
    @SerializedName( "processId" ) 				private String processId;
    @SerializedName( "filePath"  ) 				private String filePath;
    @SerializedName( "fileName" ) 				private String fileName;
    @SerializedName( "fileLength" ) 			private String fileLength;
    @SerializedName( "fileTotalParts" )  		private String fileTotalParts;
    @SerializedName( "fileSyncChunckIndex" ) 	private String fileSyncChunkIndex;
    @SerializedName( "syncState" )  			private String syncState;
    /**
     * Counts failed sync attempts; as a primitive it starts at 0 and is never null.
     */
    @SerializedName( "syncTriesFailedCount" ) 	private int syncTriesFailedCount;
    @SerializedName( "serverFilePath" )  		private String serverFilePath;
    @SerializedName( "serverImagePath" ) 		private String serverImagePath;

    /**
     * Returns true, and zeroes the failure counter, only when all nine string fields are null or
     * empty; if any one holds text, nothing changes and false comes back.
     */
    public boolean resetIfEmpty ()
    {
        boolean wasEmpty = false;

        if (
                getProcessId().equals( "" ) 		&&
                        getFilePath().equals( "" ) 			&&
                        getFileName().equals( "" ) 			&&
                        getFileLength().equals( "" ) 		&&
                        getFileTotalParts().equals( "" )	&&
                        getFileSyncChunkIndex().equals( "" )&&
                        getServerFilePath().equals( "" ) 	&&
                        getServerImagePath().equals( "" )	&&
                        getSyncState().equals( "" )
                )
        {
            wasEmpty 				= true;
            syncTriesFailedCount 	= 0;
        }

        return wasEmpty;
    }

    /**
     * Resets all the fields of current object
     */
    public void reset ()
    {
        // Fields become null, not ""; the getters still return "" for them, and Gson's default
        // settings leave null fields out of toJson output.
        setProcessId( null );
        setFilePath( null );
        setFileName( null );
        setFileLength( null );
        setFileTotalParts( null );
        setFileSyncChunkIndex( null );
        setServerFilePath( null );
        setServerImagePath( null );
        syncTriesFailedCount = 0;
        setSyncState( null );
    }

    public String getProcessId ()
    {
        // Null maps to "" here and in every other string getter, so callers can use equals without
        // a null check.
        return processId == null ? "" : processId;
    }

    public void setProcessId ( String processId )
    {
        this.processId = processId;
    }

    public String getFilePath ()
    {
        return filePath == null ? "" : filePath;
    }

    public void setFilePath ( String filePath )
    {
        this.filePath = filePath;
    }

    public String getFileName ()
    {
        return fileName == null ? "" : fileName;
    }

    public void setFileName ( String fileName )
    {
        this.fileName = fileName;
    }

    public String getFileLength ()
    {
        return fileLength == null ? "" : fileLength;
    }

    public void setFileLength ( String fileLength )
    {
        this.fileLength = fileLength;
    }

    public String getFileTotalParts ()
    {
        return fileTotalParts == null ? "" : fileTotalParts;
    }

    public void setFileTotalParts ( String fileTotalParts )
    {
        this.fileTotalParts = fileTotalParts;
    }

    public String getFileSyncChunkIndex ()
    {
        return fileSyncChunkIndex == null ? "" : fileSyncChunkIndex;
    }

    public void setFileSyncChunkIndex ( String fileSyncChunkIndex )
    {
        this.fileSyncChunkIndex = fileSyncChunkIndex;
    }

    public String getSyncState ()
    {
        return syncState == null ? "" : syncState;
    }

    public void setSyncState ( String syncState )
    {
        this.syncState = syncState;
    }

    public String toJson ()
    {
        Gson gson = new Gson();
        return gson.toJson( this );
    }

    /**
     * True once the counter passes 4: after four failures it is false, and after the fifth (count
     * 5) it is true.
     */
    public boolean hasExceededRetries ()
    {
        return getSyncTriesFailedCount() > 4;
    }

    public void incrementSyncTriesFailedCount ()
    {
        syncTriesFailedCount++;
    }

    public int getSyncTriesFailedCount ()
    {
        return syncTriesFailedCount;
    }

    public String getServerFilePath ()
    {
        return serverFilePath == null ? "" : serverFilePath;
    }

    public void setServerFilePath ( String serverFilePath )
    {
        this.serverFilePath = serverFilePath;
    }

    public String getServerImagePath ()
    {
        return serverImagePath == null ? "" : serverImagePath;
    }

    public void setServerImagePath ( String serverImagePath )
    {
        this.serverImagePath = serverImagePath;
    }
}
