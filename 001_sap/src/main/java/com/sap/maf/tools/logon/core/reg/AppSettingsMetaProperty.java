package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;

import java.io.Serializable;

/**
 * Representation of an EDM property from the application settings OData metadata
 */
public class AppSettingsMetaProperty implements Serializable {

	private static final long serialVersionUID = -2166794445053357946L;
	/**
	 * These keep their defaults until the package-private setters run: collectionKind and typeName
	 * are null, and nullable and readOnly are false.
	 */
	private CollectionKind collectionKind;
	private boolean nullable;
	private boolean readOnly;
	private String name;
    // property data type
	private String typeName;
    
	/**
	 * collection data type
	 */
    public static enum CollectionKind
    {
    	None,
    	Collection
    }
    /**
     * property data type
     */
    public static enum PropertyType
    {
    	Binary,
    	String,
    	Boolean,
    	Byte,
    	Int8,
    	Int16,
    	Int32,
    	Int64,
    	Complex
    }
    /**
     * returns property collection kind, could be 'None' or 'Collection'
     */
    public CollectionKind getCollectionKind()
    {
    	return collectionKind;
    }
    /**
     * true if property is optional
     */
    public boolean isNullable()
    {
    	return nullable;
    }
    /**
     * true if property is read-only
     */
    public boolean isReadOnly()
    {
		return readOnly;
	}
    /**
     * returns property name
     */
	public String getName()
	{
		return name;
	} 
	/**
     * returns property data type
     */
    public PropertyType getType()
    {
    	// typeName must be set before this call, since a null name throws NullPointerException.
    	// Matching ignores case, so "edm.int32" gives Int32. Every other name is returned as
    	// Complex.
    	if(typeName.equalsIgnoreCase("Edm.String"))
    		return PropertyType.String;
    	else if(typeName.equalsIgnoreCase("Edm.Boolean"))
    		return PropertyType.Boolean;
    	else if(typeName.equalsIgnoreCase("Edm.Int8"))
    		return PropertyType.Int8;
    	else if(typeName.equalsIgnoreCase("Edm.Int16"))
    			return PropertyType.Int16;
    	else if(typeName.equalsIgnoreCase("Edm.Int32"))
    		return PropertyType.Int32;
    	else if(typeName.equalsIgnoreCase("Edm.Int64"))
    		return PropertyType.Int64;
    	else if(typeName.equalsIgnoreCase("Edm.Binary"))
    		return PropertyType.Binary;
    	else if(typeName.equalsIgnoreCase("Edm.Byte"))
    		return PropertyType.Byte;
    	else
    		return PropertyType.Complex;
    }  
    /**
     * returns property data type as string
     */
  
    public String getTypeName()
    {
    	// The raw name as it was set, for example "Edm.Int32", without the mapping that getType
    	// applies.
    	return typeName;
    }
    /**
     * sets collection kind
     */
    void setCollectionKind(CollectionKind c)
    {
    	collectionKind = c;
    }
    /**
     * sets nullability
     */
    void setNullable(boolean b)
    {
    	nullable = b;
    }
    /**
     * sets read-only property
     */
    void setReadOnly(boolean b)
    {
    	readOnly = b;
    }
    /**
     * sets property name
     */
    void setName(String name)
    {
    	this.name = name;
    }
    /**
     * sets property type
     */
    void setTypeName(String type)
    {
    	this.typeName = type;
    }
    /**
     * validates a property value; every value is accepted
     */
    public boolean validate(Object propertyValue) throws LogonCoreException
    {
    	// The declared LogonCoreException is never thrown here.
    	return true;
    }
}
