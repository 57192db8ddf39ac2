package com.aldavio.audittrail.data.save;

/**
 * The file pointer stored in the database: the audit trail file a process reads and the offset
 * past its last saved line.
 */
public class FileData
{
    private final String fileName;
    private final String processCode;
    private final long filePointer;

    public FileData(String fileName, String processCode, long filePointer)
    {
        this.fileName = fileName;
        this.processCode = processCode;
        this.filePointer = filePointer;
    }

    public String getFileName()
    {
        return fileName;
    }

    public long getFilePointer()
    {
        return filePointer;
    }

    @Override
    public String toString()
    {
        return "FileData [fileName=" + fileName + ", processCode=" + processCode + ", filePointer=" + filePointer + "]";
    }
}
