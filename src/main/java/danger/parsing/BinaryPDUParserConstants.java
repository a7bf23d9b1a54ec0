package danger.parsing;

/**
 * Constants shared by the binary PDU parsers (WSP, MMS, SMS).
 */
public interface BinaryPDUParserConstants {

    /**
     * WSP well-known content types, indexed by their assigned number (0x00 to 0x4B).
     */
    String[] WSP_CONTENT_TYPES = {
        "*/*", // 0x00
        "text/*", // 0x01
        "text/html", // 0x02
        "text/plain", // 0x03
        "text/x-hdml", // 0x04
        "text/x-ttml", // 0x05
        "text/x-vCalendar", // 0x06
        "text/x-vCard", // 0x07
        "text/vnd.wap.wml", // 0x08
        "text/vnd.wap.wmlscript", // 0x09
        "text/vnd.wap.wta-event", // 0x0A
        "multipart/*", // 0x0B
        "multipart/mixed", // 0x0C
        "multipart/form-data", // 0x0D
        "multipart/byteranges", // 0x0E
        "multipart/alternative", // 0x0F
        "application/*", // 0x10
        "application/java-vm", // 0x11
        "application/x-www-form-urlencoded", // 0x12
        "application/x-hdmlc", // 0x13
        "application/vnd.wap.wmlc", // 0x14
        "application/vnd.wap.wmlscriptc", // 0x15
        "application/vnd.wap.wta-eventc", // 0x16
        "application/vnd.wap.uaprof", // 0x17
        "application/vnd.wap.wtls-ca-certificate", // 0x18
        "application/vnd.wap.wtls-user-certificate", // 0x19
        "application/x-x509-ca-cert", // 0x1A
        "application/x-x509-user-cert", // 0x1B
        "image/*", // 0x1C
        "image/gif", // 0x1D
        "image/jpeg", // 0x1E
        "image/tiff", // 0x1F
        "image/png", // 0x20
        "image/vnd.wap.wbmp", // 0x21
        "application/vnd.wap.multipart.*", // 0x22
        "application/vnd.wap.multipart.mixed", // 0x23
        "application/vnd.wap.multipart.form-data", // 0x24
        "application/vnd.wap.multipart.byteranges", // 0x25
        "application/vnd.wap.multipart.alternative", // 0x26
        "application/xml", // 0x27
        "text/xml", // 0x28
        "application/vnd.wap.wbxml", // 0x29
        "application/x-x968-cross-cert", // 0x2A
        "application/x-x968-ca-cert", // 0x2B
        "application/x-x968-user-cert", // 0x2C
        "text/vnd.wap.si", // 0x2D
        "application/vnd.wap.sic", // 0x2E
        "text/vnd.wap.sl", // 0x2F
        "application/vnd.wap.slc", // 0x30
        "text/vnd.wap.co", // 0x31
        "application/vnd.wap.coc", // 0x32
        "application/vnd.wap.multipart.related", // 0x33
        "application/vnd.wap.sia", // 0x34
        "text/vnd.wap.connectivity-xml", // 0x35
        "application/vnd.wap.connectivity-wbxml", // 0x36
        "application/pkcs7-mime", // 0x37
        "application/vnd.wap.hashed-certificate", // 0x38
        "application/vnd.wap.signed-certificate", // 0x39
        "application/vnd.wap.cert-response", // 0x3A
        "application/xhtml+xml", // 0x3B
        "application/wml+xml", // 0x3C
        "text/css", // 0x3D
        "application/vnd.wap.mms-message", // 0x3E
        "application/vnd.wap.rollover-certificate", // 0x3F
        "application/vnd.wap.locc+wbxml", // 0x40
        "application/vnd.wap.loc+xml", // 0x41
        "application/vnd.syncml.dm+wbxml", // 0x42
        "application/vnd.syncml.dm+xml", // 0x43
        "application/vnd.syncml.notification", // 0x44
        "application/vnd.wap.xhtml+xml", // 0x45
        "application/vnd.wv.csp.cir", // 0x46
        "application/vnd.oma.dd+xml", // 0x47
        "application/vnd.oma.drm.message", // 0x48
        "application/vnd.oma.drm.content", // 0x49
        "application/vnd.oma.drm.rights+xml", // 0x4A
        "application/vnd.oma.drm.rights+wbxml", // 0x4B
    };
}
