package com.quasario.consumer.maintools;

import com.quasario.consumer.CommonUtil;

import timber.log.Timber;

/**
 * This class is responsible for calculating the CRC and Encoding QR
 */
public class CRCCheckCalculation2 {

    private int program_id;
    private int member_id;
    private String actiontype;
    private int countryindexid;
    private int merchantid;
    private static final String TAG = "CRCCheckCalculation2";


    /**
     * countryindexid is used only by the trailer built in appendQRImagewithOtherDetails.
     */
    public CRCCheckCalculation2(int program_id, int member_id, String actiontype, int countryindexid) {
        this.program_id = program_id;
        this.member_id = member_id;
        this.actiontype = actiontype;
        this.countryindexid = countryindexid;
    }

    /**
     * With this constructor every id field stays 0, so the QR carries zero program, member and
     * country ids.
     */
    public CRCCheckCalculation2() {

    }

    /**
     * Lowercase hex without leading zeros; negatives are treated as unsigned, e.g. 255 gives "ff"
     * and -1 gives "ffffffff".
     */
    private static String converttoHex(int numbertobeconvert) {
        return Integer.toHexString(numbertobeconvert);
    }

    /**
     * To calculate CRC
     *
     * @param test is byte array to pass to calculate CRC.
     * @return this function returns the string value of CRC after converting from integer to HexaDecimal
     */
    private String checkData(byte[] test) {
        boolean onebit;
        boolean toCheckValue;

        //Checking data against polynomial
        int polynomial = 0x1021;
        // MSB-first CRC-16, polynomial 0x1021, start value 0xFFFF, no final XOR (the
        // CRC-16/CCITT-FALSE parameters). Changing any of them changes every QR string.
        int result = 0xffff;
        //Loop through byte array
        for (byte b : test) {

            //XOR byte with 8 times Shifted value
            for (int i = 0; i < 8; i++) {
                // Bits are read from most to least significant; the sign extension of b does not
                // matter because only one bit is kept.
                onebit = ((b >> (7 - i) & 1) == 1);
                toCheckValue = ((result >> 15 & 1) == 1);
                // Bits shifted above bit 15 pile up in the int but are never read: only bit 15 is
                // tested and the return masks to 16 bits.
                result <<= 1;
                // The polynomial is applied when the incoming bit differs from the bit shifted
                // out.
                if (onebit ^ toCheckValue) result ^= polynomial;
            }
        }
        //Method to get CRC equivalent string.
        return Integer.toHexString(result & 0xffff);
    }


    /**
     * This method is used just to give a result string which can be passed in the QR code
     *
     * @return This function is returning the Formatted string with all the details
     */
    public String checkNewCRC(int program_type) {


        ////////////   Final String is ML + Program Type + Consumer-Id + 'O' + Member-id  + 'J' + Device-Token-id + 'R' + Program-Id + 'Z' + CRC + other details /////


        byte[] test = new byte[10];

        // Each value contributes its low 16 bits as two bytes, high byte first; e.g. program_type
        // 0x0123 gives 0x01 then 0x23. Bits above 16 never reach the CRC, while the hex text below
        // carries the full int.
        int num1 = (program_type >> 8);                    //Byte Shifting program_type by 8 and then storing into an integer

        num1 = num1 & 0xff;                               //Binary and value of num1 with 0xff


        int num2 = program_type;                          //Get the program type integer value to an integer

        num2 = num2 & 0xff;                             //Binary AND value of num2 with 0xff



        int num3 = (CommonUtil.CONSUMER_ID >> 8);         //Byte Shifting the value of CONSUMER_ID first by 8 then storing it into integer num3.

        num3 = num3 & 0xff;                               //Binary and value of num3 with 0xff


        int num4 = CommonUtil.CONSUMER_ID;                //Get the CONSUMER_ID integer value to an integer

        num4 = num4 & 0xff;                             //Binary AND value of num4 with 0xff




        int num5 = (member_id >> 8);         //Byte Shifting the value of member_id first by 8 then storing it into integer num5.

        num5 = num5 & 0xff;                               //Binary and value of num5 with 0xff


        int num6 = member_id;                //Get the member_id integer value to an integer

        num6 = num6 & 0xff;                             //Binary AND value of num6 with 0xff



        int num7 = (CommonUtil.DEVICE_TOKEN_ID >> 8);         //Byte Shifting the value of DEVICE_TOKEN_ID first by 8 then storing it into integer num7.

        num7 = num7 & 0xff;                               //Binary and value of num7 with 0xff


        int num8 = CommonUtil.DEVICE_TOKEN_ID;                //Get the DEVICE_TOKEN_ID integer value to an integer

        num8 = num8 & 0xff;                             //Binary AND value of num8 with 0xff



        int num9 = (program_id >> 8);         //Byte Shifting first by 8 bits and then storing it into int num9.

        num9 = num9 & 0xff;                               //Binary AND num9 value with 0xff


        int num10 = program_id;               //Get the integer value to an integer

        num10 = num10 & 0xff;                             //Binary AND value of num10 with 0xff



        //Storing one by one to byte array
        test[0] = (byte) num1;
        // The byte order fixes the CRC input: program type, consumer id, member id, device token
        // id, program id, the same order as the fields in the text.
        test[1] = (byte) num2;
        test[2] = (byte) num3;
        test[3] = (byte) num4;
        test[4] = (byte) num5;
        test[5] = (byte) num6;
        test[6] = (byte) num7;
        test[7] = (byte) num8;
        test[8] = (byte) num9;
        test[9] = (byte) num10;


        //Pass the array to get CRC of the values.
        String crc_msg = checkData(test);

        String programtype = converttoHex(program_type);
        Timber.d("hex program type: %s", programtype);
        String consumerid = converttoHex(CommonUtil.CONSUMER_ID);
        String memberid = converttoHex(member_id);
        String devicetokenid = converttoHex(CommonUtil.DEVICE_TOKEN_ID);
        String programid = converttoHex(program_id);



        // Each hex field is padded to an even length, e.g. "abc" becomes "0abc". Field lengths
        // vary, so the separator letters mark where each field ends.
        String programtypetoGenerateQR = CheckLengthIsEven(programtype);
        String consumeridtoGenerateQR = CheckLengthIsEven(consumerid);
        String memberidtoGenerateQR = CheckLengthIsEven(memberid);
        String devicetokenidtoGenerateQR = CheckLengthIsEven(devicetokenid);
        String programidtoGenerateQR = CheckLengthIsEven(programid);
        // The CRC is always padded to four hex digits.
        String crc_msgtoGenerateQR = checkLengthForChecksum(crc_msg);


        CommonUtil.getRandomNumberBetweenAndToCharacter();
        CommonUtil.getRandomNumberBetweenAndToCharacter();
        CommonUtil.getRandomNumberBetweenAndToCharacter();
        CommonUtil.getRandomNumberBetweenAndToCharacter();

        // Separators and the "ML" prefix are uppercase letters outside a-f, so they never collide
        // with the lowercase hex digits of the fields.
        String random_alphabet1 = String.valueOf("o").toUpperCase();
        String random_alphabet2 = String.valueOf("j").toUpperCase();

        String random_alphabet3 = String.valueOf("r").toUpperCase();
        String random_alphabet4 = String.valueOf("z").toUpperCase();

        // Example: program type 1, consumer id 0x1234, member id 5, device token id 0x2a, program
        // id 0x100 give "ML011234O05J2aR0100Z", then four CRC digits and the trailer.
        String qrCodeData = "ML" + programtypetoGenerateQR
                + consumeridtoGenerateQR + random_alphabet1
                + memberidtoGenerateQR + random_alphabet2
                + devicetokenidtoGenerateQR + random_alphabet3
                + programidtoGenerateQR + random_alphabet4
                + crc_msgtoGenerateQR + appendQRImagewithOtherDetails();
        return qrCodeData;
    }

    /**
     * Builds the trailing part of the QR string: QR version, country index, language pack id, app id
     * and the CRC of these values.
     * @return String
     */

    private String appendQRImagewithOtherDetails() {

        //This is just a byte array defined as 10
        byte[] test = new byte[10];
        //Getting into 1 shift value of 8 bit so that we can get last 8bit of "1" or "2" or any other value in a Integer num1.
        int num1  = (1      >>  8);
        // 1 >> 8 is 0, so each fixed value of 1 contributes the bytes 00 01.
        num1 = num1 & 0xff;  //We are taking the ending 8 Bits Only

        //Converting into an integer, we got num1 and num2.
        //num1 contains 8 bit of left side of an integer and num2 contains 8 bit of right side of an integer.

        int num2  = 1;
        num2 = num2 & 0xff;  //We are taking the ending 8 Bits Only





        //Getting into 1 shift value of 8 bit so that we can get last 8bit of "1" or "2" or any other value in a Integer num1.
        int num3  = (countryindexid      >>  8);
        // The country index is split into a high and a low byte like the other fields.
        num3 = num3 & 0xff;  //We are taking the ending 8 Bits Only

        //Converting into an integer, we got num1 and num2.
        //num1 contains 8 bit of left side of an integer and num2 contains 8 bit of right side of an integer.

        int num4  = countryindexid;
        num4 = num4 & 0xff;  //We are taking the ending 8 Bits Only






        //Getting into 1 shift value of 8 bit so that we can get last 8bit of programType or "1" integer in this case.
        int num5  = (1      >>  8);
        num5 = num5 & 0xff;  //We are taking the ending 8 Bits Only

        int num6  = 1;
        num6 = num6 & 0xff;  //We are taking the ending 8 Bits Only







        //Again Getting into 1 shift value of 8 bit so that we can get last 8bit of "1" or "2" or any other value in a Integer num1.
        int num7  = (1      >>  8);
        num7 = num7 & 0xff;  //We are taking the ending 8 Bits Only

        int num8  = 1;
        num8 = num8 & 0xff;  //We are taking the ending 8 Bits Only







        //Again Getting into 1 shift value of 8 bit so that we can get last 8bit of "1" or "2" or any other value in a Integer num9.
        int num9  = (CommonUtil.CONSUMER_ID      >>  8);
        // The consumer id enters this CRC but is not written into the trailer text.
        num9 = num9 & 0xff;  //We are taking the ending 8 Bits Only

        //Converting into an integer, we got num9 and num10.
        //num9 contains 8 bit of left side of CommonUtil.CONSUMER_ID and num10 contains 8 bit of right side of an integer in CommonUtil.CONSUMER_ID.

        int num10  = CommonUtil.CONSUMER_ID;
        num10 = num10 & 0xff;  //We are taking the ending 8 Bits Only










        //Storing all the BYTE one by one to the array we declared 10 bytes, which we defined as test[10]
        test[0] = (byte) num1;
        // CRC input: 00 01, country high/low, 00 01, 00 01, consumer high/low.
        test[1] = (byte) num2;
        test[2] = (byte) num3;
        test[3] = (byte) num4;
        test[4] = (byte) num5;
        test[5] = (byte) num6;
        test[6] = (byte) num7;
        test[7] = (byte) num8;
        test[8] = (byte) num9;
        test[9] = (byte) num10;




        //Sending the 10 byte array in checkData function to calculate the CRC Numeric value
        String crc_msgforappend = checkData(test);

        // QR version and language pack id stay the single digit "1", while app id is padded to
        // "01".
        String qrversion = converttoHex(1);
        String countryindex_idforqr = converttoHex(countryindexid);
        String languagepackid = converttoHex(1);
        String appid = converttoHex(1);
        appid = CheckLengthIsEven(appid);  //We are defining this function to add zeroes to make it even hex value
        countryindex_idforqr = CheckLengthIsEven(countryindex_idforqr);  //We are defining this function to add zeroes to make it even hex value



        CommonUtil.getRandomNumberBetweenAndToCharacter();
        CommonUtil.getRandomNumberBetweenAndToCharacter();
        CommonUtil.getRandomNumberBetweenAndToCharacter();


        String random_alphabet1 = String.valueOf("t").toUpperCase();
        String random_alphabet2 = String.valueOf("x").toUpperCase();

        String random_alphabet3 = String.valueOf("v").toUpperCase();
        String random_alphabet4 = String.valueOf("y").toUpperCase();

        String random_alphabet5 = String.valueOf("i").toUpperCase();

        crc_msgforappend =  checkLengthForChecksum(crc_msgforappend);


        //Final string is T + QR version + X + country index + V + language pack id + Y + app id + I + CRC checksum.
        String qrCodeData     =   random_alphabet1 + qrversion
                + random_alphabet2 + countryindex_idforqr
                + random_alphabet3 + languagepackid
                + random_alphabet4 + appid
                + random_alphabet5 + crc_msgforappend;

        // Example: country index 5 gives "T1X05V1Y01I" followed by four CRC digits.
        return qrCodeData;
    }

    /**
     * This function is used to add zeroes in front of string of CRC Checksum so that it has 4 characters.
     * @return If checksum is empty then it returns 0000
     * If checksum is 1 character then it returns 000+checksum
     * If checksum is 2 characters then it returns 00+checksum
     * If checksum is 3 characters then it returns 0+checksum
     * Otherwise it simply returns checksum
     */
    private String checkLengthForChecksum(String crcstring) {
        // A null argument throws at length(). Input from checkData has at most four digits, e.g.
        // "1a" becomes "001a"; longer input is returned unchanged.
        String valuetoreturn = String.valueOf(crcstring);       //Storing into value to be return in a String value
        int lengthofcrcstingvalue = 4;
        int tempnumber = crcstring.length();                    //Getting the length of crcstring


        if (tempnumber != lengthofcrcstingvalue) {          //If tempnumber returns "4", then value to return would be "crcstring"
            //We start with 0 and will break as soon as we got the required temp length from crcstring
            switch (tempnumber) {
                case 0:
                    valuetoreturn = "0000" + crcstring;
                    break;
                case 1:
                    valuetoreturn = "000" + crcstring;
                    break;
                case 2:
                    valuetoreturn = "00" + crcstring;
                    break;
                case 3:
                    valuetoreturn = "0" + crcstring;
                    break;
                case 4:
                    valuetoreturn = String.valueOf(crcstring);
                    break;
            }
        } else {

            //If tempnumber returns "4", then value to return would be "crcstring"

            valuetoreturn = String.valueOf(crcstring); //Storing into value to be return in a String valu
        }
        return valuetoreturn;
    }

    /**
     * We are defining this function to add zeroes to make it even hex value.
     *
     * @param checkLengthOFString
     * @return This method returns the same string value if its length is even
     * If its length is odd then it returns by append '0' in front of Given String.
     */
    private String CheckLengthIsEven(String checkLengthOFString) {
        // Odd lengths get one leading zero, e.g. "7" becomes "07"; even lengths are returned as
        // they are. A null argument throws at length().
        String forPossibilityOf0 = String.valueOf(checkLengthOFString);
        String valuetoreturn;


        //We are calling the function CheckEvenNumberOrNot()
        boolean returnedvalue = CheckEvenNumberOrNot(checkLengthOFString.length());

        if (returnedvalue) {
            valuetoreturn = String.valueOf(checkLengthOFString);  //Storing same string and sending
        } else {
            valuetoreturn = "0" + checkLengthOFString;   //Appending 0 with Same string.
        }
        return valuetoreturn;
    }

    /**
     * This method is used to check the number is even or not
     *
     * @param checkthisnumber
     * @return returns boolean that value is an even number or not
     */
    private boolean CheckEvenNumberOrNot(int checkthisnumber) {

        if (checkthisnumber % 2 == 0)
            return true;
        else
            return false;
    }


}
