/*
 * Holds fixed integer limits grouped by entity kind, plus two type codes, all as public static
 * final int fields with no behaviour or shared state. Each field is a compile-time constant, so
 * Java copies its value into every class that reads it when that class is compiled. Changing a
 * value here therefore takes effect only after every class that uses it is recompiled.
 */
package com.valmeto.identity.validator;

public class EntityConstants
{

   public static final int    ID_MAX_LEN                     = 22;

   public static final int AGENT_NAME_MAX_LEN = 255;
   public static final int AGENT_PASSWD_MAX_LEN = 255;
   public static final int AGENT_DESCRIPTION_MAX_LEN = 1024;

   public static final int    PRIVILEGE_NAME_MAX_LEN         = 100;
   public static final int    PRIVILEGE_DESCRIPTION_MAX_LEN  = 1024;
   public static final int    PRIVILEGE_CATEGORY_NAME_MAX_LEN= 255;
   /**
    * At 1024 this is ten times PRIVILEGE_NAME_MAX_LEN (100), so the two name limits are not
    * interchangeable.
    */
   public static final int    PRIVILEGE_GENERAL_NAME_MAX_LEN  = 1024;
   public static final int    PRIVILEGE_OBJECT_TYPE_MAX_LEN  = 50;
   public static final int    PRIVILEGE_OBJECT_NAME_MAX_LEN = 255;   
   public static final int    LOC_ID_MAX_LENGTH  = 100;
   /**
    * These two are codes rather than lengths, and their distinct values 0 and 1 are what separate
    * the two kinds.
    */
   public static final int    PRIVILEGE_GENERAL_TYPE = 0;
   public static final int    PRIVILEGE_OBJECT_TYPE = 1;   

   public static final int    GROUP_NAME_MAX_LEN             = 255;
   public static final int    GROUP_DESCRIPTION_MAX_LEN      = 1024;  

   public static final int ROLE_NAME_MAX_LEN = 100;
   public static final int ROLE_DESCRIPTION_MAX_LEN = 1024;

   public static final int ORG_NAME_MAX_LEN        = 255;
   public static final int ORG_ADDRESS_LINE_MAX_LEN        = 1024;
   public static final int    ORG_CITY_MAX_LEN          = 255;
   public static final int    ORG_COUNTRY_MAX_LEN     = 255;
   public static final int    ORG_STATE_MAX_LEN   = 255;
   public static final int ORG_DESCRIPTION_MAX_LEN = 1024;
   public static final int ORG_EMPLOYEES_MAX_LEN = 255;
   public static final int ORG_ZIPCODE_MAX_LEN = 255;
   public static final int ORG_TIMEZONEID_MAX_LEN = 255;
   public static final int ORG_CUSTOMER_ID_MAX_LEN = 255;
   public static final int    IP_ADDRESS_LENGTH  = 100;
   public static final int ORG_EXTERNAL_ID  = 100;

   public static final int  ORG_ATTR_CATEGORY_MAX_LEN    = 255;
   public static final int  ORG_ATTR_KEY_MAX_LEN         = 255;

   public static final int  USER_EMAIL_MAX_LEN     = 1024;
   public static final int  USER_FIRST_NAME_MAX_LEN    = 255;
   public static final int  USER_LAST_NAME_MAX_LEN = 255;
   public static final int  USER_NAME_MAX_LEN     = 255;
   public static final int  USER_PASSWD_MAX_LEN     = 255;
   public static final int  USER_PHONE_MAX_LEN     = 100;
   public static final int  USER_TITLE_MAX_LEN     = 100;
   public static final int  USER_DESC_MAX_LEN     = 1024;
   public static final int  USER_TIMEZONEID_MAX_LEN     = 255;
   public static final int USER_LOCALE_MAX_LEN = 255;
   public static final int USER_SECURITY_QUESTION_LEN = 1024;
   public static final int USER_SECURITY_ANSWER_LEN = 255;
   public static final int USER_WELCOME_URL_LEN = 512;

   public static final int    TOKEN_CONTENT_LENGTH           = 1024;

   public static final int    SAML_URL_LEN                 = 255;
   public static final int    SAML_FILED_LEN               = 255;
   public static final int    SAML_DELIMITER_LEN           = 10;
   /**
    * At 65400 this is the largest literal here, above Short.MAX_VALUE (32767), so it must stay an
    * int.
    */
   public static final int    SAML_CERTIFICATE_LEN         = 65400;
   /**
    * At 18 this is four below ID_MAX_LEN (22), so a value within ID_MAX_LEN can still exceed this
    * limit.
    */
   public static final int    SF_ID_LEN  = 18;

   public static final int OPEN_ID_PROVIDER_LEN = 100;
   public static final int OPEN_ID_DEFAULT_LEN = 255;
   public static final int OPEN_ID_RESOURCE_LEN = 2048;
   public static final int DB_MESSAGE_LEN   = 3072;

   /**
    * These generic limits repeat the 255 and 1024 used by many entity-specific fields, but each
    * field is its own literal, so changing one leaves the others unchanged.
    */
   public static final int  NAME_MAX_LEN   = 255;
   public static final int  DESC_MAX_LEN   = 1024;

   /**
    * Short.MAX_VALUE is itself a compile-time constant, so this resolves to 32767 and is inlined
    * like the literals above.
    */
   public static final int EMAILS_MAX_LEN = Short.MAX_VALUE;
}
