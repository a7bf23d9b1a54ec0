package danger.net;

/**
 * sms: URLs are parsed as phone: URLs are: the number is the file, the arguments follow '?'.
 */
class SMSURLHandler extends PhoneURLHandler
{
}
