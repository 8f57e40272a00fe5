package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * A configuration object for XML element definitions containing the properties of a 
 * ListBar of type list.
 */
class MAFListBarConfiguration extends MAFListSectionElementConfiguration{
    private boolean isFooter = false;

    /**
     * Setter for footer
     * @param string "true" marks the bar as footer
     */
    public void setIsFooter(String string)
    {
        // Any value other than one matching "true", including null, leaves the bar as a
        // non-footer.
        isFooter = MAFConfigurationHelper.getInstance().parserEquals(string,"true");
    }
    
    /**
     * Getter for footer
     * @return whether the bar is a footer
     */
    public boolean isFooter()
    {
        return isFooter;
    }
    
    @Override
    public void write(BufferedWriter writer) throws IOException
    {
        // The superclass fields come first and then one line for the flag. read() must consume
        // them in the same order.
        super.write(writer);
        
        writer.write(Boolean.toString(isFooter));
        writer.newLine();
    }

    @Override
    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        super.read(reader);
        
        // Boolean.parseBoolean gives false for null, so a missing line means not a footer.
        this.isFooter = Boolean.parseBoolean(reader.readLine());
    }
}
