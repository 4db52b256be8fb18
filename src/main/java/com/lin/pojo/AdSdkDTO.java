package com.lin.pojo;

/**
 * A record of the upload list LinOnePref keeps under "jsonBigQuery" and UploadDataBQAsync takes.
 * Nothing in the SDK reads or writes its contents.
 */
public class AdSdkDTO {
}
