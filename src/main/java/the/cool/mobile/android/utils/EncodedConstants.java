/*
 * Constants for SecretProvider: promptBytes is the secret from which AesDecryptor derives its key,
 * and payload is the Base64 text that getSecret decodes.
 */
package the.cool.mobile.android.utils;

public class EncodedConstants {
    /**
     * promptBytes and payload must match each other, so changing one alone makes getSecret return
     * different bytes.
     */
    public final static byte[] promptBytes = ByteUtils.fromString("환영합니다.");
    public final static byte[] closingBytes = ByteUtils.fromString("감사합니다.");
    public final static String payload =
            "ETtFjoS4dSDyGx45XyqonHqABzz471a3JhcqGPtjOlhhlFEQKmimMP/ele9TahhrZU26" +
            "i6AFFRemRIwqsbpzThu822aDGXh/ZthFsadFnZqLAFsxU4zdHm9VYtVEF0OsFY+Q3u+3" +
            "/pdOxm1O6a+dpKj6ZmUm6RkRL9DG+raH8FvCfsMFyY/f1wL1dV+CUnFz/kRjTWzY+jYd" +
            "8HLL8b6aaotTu1yFsQ5x8DhYaudpFuP9SHjFiAvjrlCY7teBv+8XK2AMGYSe3eP2ZIXJ" +
            "PEhrzt9okCDMr8zbL+c3TBk6UvaPKhDfyA8Wg/wUB/Gdps8y7ljYT6PHARBzBLMkyJdi" +
            "QbhYFa4aEyudUT4jDPu3tnPtn5UdZVS3RzRy0lCDyIpuE0iFOGc991vJ1FI62SrG+A==";
}
