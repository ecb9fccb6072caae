/*
 * Holds the prefilled text for four outgoing shares: an email, an SMS, a feed post and a tweet.
 * Each part is created with empty strings, so its fields can be read or filled right after
 * construction without null checks.
 */
package com.ralvoria.mary.models;

import com.ralvoria.mobileportal.lib.model.BaseModel;

public class ActionSheetDialog1Model extends BaseModel {

    private static final long serialVersionUID = 4622478807220416634L;
    public EmailModel  Email  = new EmailModel("","","");
    public SmsModel    Sms    = new SmsModel("","");
    public FacebookFeedModel Feed = new FacebookFeedModel("");
    public TweeterTweetModel Tweet = new TweeterTweetModel("");

    /**
     * These are inner, not static nested, classes, so each instance needs an enclosing
     * ActionSheetDialog1Model; the outer field initialisers supply that.
     */
    public class EmailModel {
        public String To;
        public String Subject;
        public String Message;

        public EmailModel(String to, String subject, String message) {
            To      = to;
            Subject = subject;
            Message = message;
        }
    }

    public class SmsModel {
        public String To;
        public String Message;

        public SmsModel (String to, String message) {
            To = to;
            Message = message;
        }
    }

    public class FacebookFeedModel {
        public String Message;

        public FacebookFeedModel(String message) {
            Message = message;
        }
    }

    public class TweeterTweetModel {
        public String Message;

        public TweeterTweetModel(String message) {
            Message = message;
        }
    }
}
