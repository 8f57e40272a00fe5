package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class MAFTextBoxConfiguration extends  MAFUIElementConfiguration
{

    /**
     * Each value is a bit mask, and the names combine by OR. Flag entries already contain their
     * base bit, e.g. TEXTCAPWORDS 0x2001 includes TEXT 0x1. Example: "text|textcapsentences" gives
     * 0x1 | 0x4001 = 0x4001.
     */
    private enum InputType {

        NONE(0x00000000),
        TEXT(0x00000001),
        TEXTCAPCHARACTERS(0x00001001),
        TEXTCAPWORDS(0x00002001),
        TEXTCAPSENTENCES(0x00004001),
        TEXTAUTOCORRECT(0x00008001),
        TEXTAUTOCOMPLETE(0x00010001),
        TEXTMULTILINE( 0x00020001),
        TEXTIMEMULTILINE( 0x00040001),
        TEXTNOSUGGESTIONS( 0x00080001),
        TEXTURI( 0x00000011),
        TEXTEMAILADDRESS( 0x00000021),
        TEXTEMAILSUBJECT( 0x00000031),
        TEXTSHORTMESSAGE( 0x00000041),
        TEXTLONGMESSAGE( 0x00000051),
        TEXTPERSONNAME( 0x00000061),
        TEXTPOSTALADDRESS( 0x00000071),
        TEXTPASSWORD( 0x00000081),
        TEXTVISIBLEPASSWORD( 0x00000091),
        TEXTWEBEDITTEXT( 0x000000A1),
        TEXTFILTER( 0x000000B1),
        TEXTPHONETIC( 0x000000C1),
        TEXTWEBEMAILADDRESS( 0x000000D1),
        TEXTWEBPASSWORD( 0x000000E1),
        NUMBER( 0x00000002),
        NUMBERSIGNED( 0x00001002),
        NUMBERDECIMAL( 0x00002002),
        NUMBERPASSWORD( 0x00000012),
        PHONE( 0x00000003),
        DATETIME( 0x00000004),
        DATE( 0x00000014),
        TIME( 0x00000024);

        private final int intValue;

        InputType(int value)
        {
            intValue = value;
        }

        public int getIntValue()
        {
            return intValue;
        }

        public static InputType getEnumFromString(String value)
        {
            // Upper-casing makes the lookup case-insensitive. A name that matches no constant,
            // including the empty string, makes Enum.valueOf throw IllegalArgumentException.
            return Enum.valueOf(InputType.class, value.toUpperCase());
        }
    }


    /**
     * -1 means no inputType has been set. NONE alone yields 0, which still counts as defined.
     */
    private int inputTypeInt = -1;

    public MAFTextBoxConfiguration()
    {
        super();
    }

    @Override
    public void addParameter(MAFParameterConfiguration parameter)
    {
        // every parameter is kept by the superclass, so it is written and read back with the
        // others
        super.addParameter(parameter);
        // if the current parameter is of type input type, use special set() method
        if (parameter.getParameterId().equals("inputType"))
        {
            setInputType(parameter.getParameterValue());
        }
    }

    public int getInputTypeInt()
    {
        return inputTypeInt;
    }

    public void setInputType(String inputType)
    {
        // the inputType parameter is a non-case-sensitive String of one ore more of the associated
        // InputType enum instances separated by the pipe symbol "|".
        // i. e. 'inputType'='text|textcapsentences'
        // note: upcase and downcase letters are not relevant

        // put String value to parameter map
        getParameterMap().put("inputType", inputType);

        // process the String value and create correct int value for bit-wise comparison
        int i = 0;
        String inputTypes[] = inputType.split("\\|");
        for (String inputTypeOfList: inputTypes)
        {
            // Names are not trimmed, so "text | number" fails on " number". On any failure the raw
            // string is already in the parameter map, while inputTypeInt keeps its previous value.
            i |= InputType.getEnumFromString(inputTypeOfList).getIntValue();
        }
        inputTypeInt = i;
    }

    public boolean isInputTypeDefined()
    {
        return (inputTypeInt != -1);
    }

    @Override
    public void write(BufferedWriter writer) throws IOException {
        super.write(writer);
    }


    @Override
    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        super.read(reader);
    }


    @Override
    public String getName() {
        return "TextBox";
    }
    
}
