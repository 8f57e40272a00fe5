/*
 * Path element whose value is the named parameter fetched from its parameter source; structured
 * results are then re-wrapped by the parent class's reinterpret step.
 */
package com.sap.maf.ext;

class MAFELParameterElement extends MAFELObjectValueElement {
    private final MAFELParameterSourceElement parameterSource;
    private final String parameter;

    protected MAFELParameterElement(MAFELParser parser, MAFELParameterSourceElement parameterSource, String parameter) {
        super(parser);
        this.parameterSource = parameterSource;
        this.parameter = parameter;
    }

    @Override
    protected Object evaluate() {
        return parameterSource.getParameter(parameter);
    }

}
