package com.sap.maf.ext;

/**
 * Abstract representation of a Java artefact that can be resolved from EL.
 * All implementations are conveniently named "MAFEL[x]Element.java"
 */
abstract class MAFELElement {

    /**
     * The parser is shared with every element created through next(), so a whole chain resolves
     * against one parser.
     */
    protected final MAFELParser parser;

    protected MAFELElement(MAFELParser parser) {
        this.parser = parser;
    }

    /**
     * Determines if this element can evaluated to a value. Some exceptions, for example, may not evaluate,
     * even if they may point to super-elements that do evaluate.
     *
     * @return True, if this element CAN be evaluated.
     */
    protected abstract boolean canEvaluate();

    /**
     * Returns the next element in the evaluation chain (if exists).
     *
     * @param elementText Text that should be interpreted into a new evaluable element.
     * @return The next element in the chain, or null, if these is no other element to be processed.
     */
    protected abstract MAFELElement next(String elementText);

    /**
     * Returns the value calculated from this element, if any. All elements, except the final in the chain, are expected
     * to return null (and return a non-null from method next(...)).
     *
     * @return The evaluated value from this element, or null if encapsulation is expected.
     */
    protected abstract Object evaluate();

    /**
     * @return True if this element was created in the MAFEL chain,
     * but only after evaluation (i.e. value is known only after resolving
     * all sub-elements). False, if the element can be built independently
     * from other ("previous") elements on the EL chain.</p>
     * <p>Implementers that want to create elements dynamically should override this method.
     */
    protected boolean reinterpret() {
        // By default, the element is built from its text alone, without waiting for earlier
        // elements to be resolved.
        return false;
    }

    /**
     * Evaluates the current chain of elements as a left value.
     * Like the evaluate() method, all elements, except the final in the chain,
     * are expected to return null (if there are subsequent elements in the chain, method evaluateAsLeftValue should return null
     * until all subsequent elements are processed).
     *
     * @return A build left value object if this element is evaluable as left value, null otherwise.
     * @see #canEvaluate()
     */
    protected MAFELLeftValue evaluateAsLeftValue() {
        // A null result means this element cannot be the target of an assignment. Only subclasses
        // that support assignment override this.
        return null;
    }
}
