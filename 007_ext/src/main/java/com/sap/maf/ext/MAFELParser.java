/*
 * Expands EL blocks of the form {$...} inside a string. evaluate() finds each "{$" and resolves
 * the block with resolveBlock, which tries a function call, then a dot-separated element path,
 * then, inside arguments, a quoted literal; each result's text is spliced into the surrounding
 * text. Paths start at a MAFELPrefixElement and advance segment by segment through next(), and
 * reinterpret() lets an element be swapped for a typed one before the next segment. Scanning
 * relies on indexOfNextToken, which finds the next special character, and on one matcher shared by
 * every onlyWhitespaces call.
 */
package com.sap.maf.ext;

import android.content.Context;

import com.sap.maf.ext.api.MAFTileContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MAFELParser {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFELParser";

    private static final char STRING_ESCAPE_CHAR  = '\\';
    private static final char STRING_DELIM        = '\'';
    private static final char END_CHAR            = '}'; // End of an EL expression or block
    private static final char ELEMENT_DELIM       = '.';
    private static final char FUNCARGS_START      = '(';
    private static final char FUNCARGS_END        = ')';
    private static final char FUNCARGS_SEPARATOR  = ',';
    /**
     * Each block starts with these two characters; resolution begins at the '$', so element and
     * function text includes it.
     */
    private static final String START_SEQ         = "{$";
    private static final String STRING_DELIM_STR         = Character.toString('\'');
    /**
     * The backslash-quote pair, replaced by a lone quote inside string literals.
     */
    private static final String ESCAPED_STRING_DELIM_STR = new String(new char[]{STRING_ESCAPE_CHAR, STRING_DELIM});

    /**
     * Outcome of resolving one block: the value, the index where consumption ended (the
     * terminating token for paths, one past the closing quote or parenthesis otherwise) and a
     * success flag; failures carry null and -1.
     */
    private static class BlockResult {
        private final Object resolvedValue;
        private final int endIndex;
        private final boolean valid;

        private BlockResult(Object resolvedValue, int endIndex, boolean valid) {
            this.resolvedValue = resolvedValue;
            this.endIndex = endIndex;
            this.valid = valid;
        }
    }

    /**
     * Read directly by the element classes to reach the Android context, the tile's views and
     * global snapshot, the tile context's data and the resolver.
     */
    final Context context;
    final MAFDefaultTile tile;
    final MAFTileContext tileContext;
    final MAFDynamicValueResolver dynamicValueResolver;
    /**
     * Root of every path; each path resolution starts from it and it is never evaluated itself.
     */
    private final MAFELElement prefixElement;
    private final String input;
    private final int length;
    /**
     * One matcher over the whole input, re-regioned on each onlyWhitespaces call.
     */
    private final Matcher whitespaceMatcher;

    MAFELParser(String input, MAFDynamicValueResolver dynamicValueResolver, Context context, MAFDefaultTile tile, MAFTileContext tileContext) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.MAFELParser(input, configManager, context, tile, tileContext)'");

        try{
            this.prefixElement = new MAFELPrefixElement(this);
            this.input = input;
            this.dynamicValueResolver = dynamicValueResolver;
            this.context = context;
            this.tile = tile;
            this.tileContext = tileContext;
            // A null input throws here.
            this.length = input.length();
            this.whitespaceMatcher = Pattern.compile("\\s*").matcher(input);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Returns a string with every resolved block replaced by its text. When the input is exactly
     * one block padded only by whitespace and its value is not a String, it returns that raw
     * value, possibly null. Example: "Hi {$_value.name}!" gives "Hi " plus the view text plus "!",
     * while " {$...} " resolving to a non-String object returns that object.
     */
    Object evaluate() {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.evaluate()'");

        try{
            int numResolved = 0;
            int firstResultStart = 0;
            int firstResultEnd = 0;
            Object objectResult = null;
            StringBuilder result  = new StringBuilder();

            int prev = 0;
            // Find sequences of '{$'
            int k = 0;
            while ((k = input.indexOf(START_SEQ, k)) != -1) {
                if (prev < k) {
                    result.append(input.substring(prev, k));
                }
                // k + 1 is the '$', so the element or function text starts with it.
                BlockResult blockResult = resolveBlock(k + 1, false);
                // Scanning ends at an unresolvable block; with prev = length, no text from this
                // block on is appended.
                if (!blockResult.valid) {
                    prev = length;
                    break;
                }
                int endIndex = blockResult.endIndex;
                int nextToken = indexOfNextToken(endIndex);
                // The block must close with '}' after only whitespace; otherwise the input from
                // the block start is copied unchanged and scanning stops.
                if (nextToken == length || input.charAt(nextToken) != END_CHAR || !onlyWhitespaces(endIndex, nextToken)) {
                    result.append(input.substring(k));
                    prev = length;
                    break;
                }
                objectResult = blockResult.resolvedValue;
                // A null value adds no text but still counts as resolved.
                if (objectResult != null) {
                    result.append(objectResult.toString());
                }
                // Only the last block's bounds are kept, and they are used only when exactly one
                // block resolved.
                firstResultStart = k;
                firstResultEnd = nextToken + 1;
                numResolved++;
                // Scanning resumes just past the closing '}'.
                prev = k = (nextToken + 1);
            }
            if (prev < length) {
                result.append(input.substring(prev));
            }

            // A lone block whose value is null or not a String, with only whitespace around it,
            // returns the value itself rather than its text.
            if (numResolved == 1
                    && (objectResult == null || !(objectResult instanceof String))
                    && onlyWhitespaces(0, firstResultStart)
                    && onlyWhitespaces(firstResultEnd, length)) {
                return objectResult;
            }
            return result.toString();

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * This method evaluates the EL expression so it can be interpreted as Left-Value.
     * @return the output is a valid MAFELLeftValue object if the input string is a valid EL expression
     *         and points to a valid model element, otherwise the output is null
     */
    MAFELLeftValue evaluateAsLeftValue() {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.evaluateAsLeftValue()'");

        try{
            // A left value needs the whole input to be one block that starts with "{$" and ends
            // with '}'.
            if (input.length() == 0 || !input.startsWith(START_SEQ) || input.charAt(input.length() - 1) != END_CHAR) {
                return null;
            }

            // Starts at the '$' and follows only an element path; function calls and literals are
            // not tried.
            BlockResult blockResult = resolveELConstruct(1, true);
            return (MAFELLeftValue) blockResult.resolvedValue;

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Tries a function call, then an element path, then (only as a function argument) a quoted
     * string literal, and returns the first valid one. The first token's character picks the
     * candidates: for "$a.b}" it is '.', so a function call is tried only if a '(' comes before
     * the first ')', and then the path $a.b is resolved.
     */
    private BlockResult resolveBlock(int index, boolean isFunctionArgument) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.resolveBlock(index, isFunctionArgument)'");

        try{
            // The text before this token is the first element or function name.
            int firstToken = indexOfNextToken(index);
            if (firstToken == length) {
                // Expression is empty
                return new BlockResult(null, -1, false);
            }
            char c = input.charAt(firstToken);
            int idxFuncStart = input.indexOf(FUNCARGS_START, index);
            int idxFuncEnd = input.indexOf(FUNCARGS_END, index);
            // The '(' must exist after index and precede the first ')'; a failed function attempt
            // falls through to the other forms.
            if (((c == ELEMENT_DELIM) || (c == FUNCARGS_START)) && (idxFuncStart != -1) && (idxFuncStart < idxFuncEnd)) {
                BlockResult blockResult = resolveFunctionCall(index);
                if (blockResult.valid) {
                    return blockResult;
                }
            }
            // A path may start with '.', or end right away at the block's own terminator: ',' or
            // ')' for an argument, '}' at top level.
            if (c == ELEMENT_DELIM
                    || (isFunctionArgument && (c == FUNCARGS_SEPARATOR || c == FUNCARGS_END))
                    || (!isFunctionArgument && c == END_CHAR)) {
                BlockResult blockResult = resolveELConstruct(index, false);
                if (blockResult.valid) {
                    return blockResult;
                }
            }
            if (isFunctionArgument && c == STRING_DELIM) {
                // A literal must open the argument, with only whitespace before its quote; for the
                // argument 'it\'s' the value is it's and endIndex is just past the closing quote.
                if (onlyWhitespaces(index, firstToken)) {
                    int literalEnd = indexOfStringLiteralEnd(firstToken + 1);
                    if (literalEnd != -1) {
                        return new BlockResult(input.substring(firstToken + 1, literalEnd).replaceAll(Pattern.quote(ESCAPED_STRING_DELIM_STR), STRING_DELIM_STR), (literalEnd + 1), true);
                    }
                }
            }
            return new BlockResult(null, -1, false);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Evaluates the elements of the EL Expression
     */
    private BlockResult resolveELConstruct(int index, boolean leftValue) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.resolveELConstruct(index, leftValue)'");

        try{
            // An EL expression is a sequence of elements separated by '.'
            MAFELElement currentElement = prefixElement;
            int k = 0;
            boolean isEndOfExpression = false;
            // Each pass takes the trimmed text up to the next token as one segment and passes it
            // to the current element's next(); a null element ends the walk and makes the result
            // invalid. Example: "$_resource.icon}" gives "$_resource" then "icon", ending at '}'.
            while (!isEndOfExpression && currentElement != null) {
                k = indexOfNextToken(index);
                // The walk stops at the first token that is not '.', or at the end of the input.
                isEndOfExpression = ((k == length) || (input.charAt(k) != ELEMENT_DELIM));
                String elementText = input.substring(index, k).trim();
                // While the new element asks to be reinterpreted, it is asked for its successor
                // with the same segment text, so an element holding a structured value is replaced
                // by its typed wrapper before the next segment.
                do {
                    currentElement = currentElement.next(elementText);
                } while (currentElement != null && currentElement.reinterpret());
                // Skip the '.' to start the next segment.
                index = k + 1;
            }
            // Only elements whose canEvaluate() is true can end a path, so a bare "$_value" is
            // invalid; endIndex is k, the terminating token itself.
            if (currentElement != null && currentElement.canEvaluate()) {
                // Evaluate the last element
                return new BlockResult(leftValue ? currentElement.evaluateAsLeftValue() : currentElement.evaluate(), k, true);
            }
            return new BlockResult(null, -1, false);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Resolves name(arg, ...) from index. The trimmed text before the first '(' must be a known
     * function name. Each argument is resolved by resolveBlock in argument mode and must be
     * followed, after only whitespace, by ',' or ')'. On success the function runs with the
     * collected arguments and endIndex is one past the ')'; any malformed argument makes the whole
     * call invalid.
     */
    private BlockResult resolveFunctionCall(int index) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.resolveFunctionCall(index)'");

        try{
            int argumentStart = input.indexOf(FUNCARGS_START, index);
            String functionName = input.substring(index, argumentStart).trim();
            if (!MAFELFunctionSelector.inst.isValidFunction(functionName)) {
                // Invalid function
                return new BlockResult(null, -1, false);
            }

            MAFELFunction function = MAFELFunctionSelector.inst.getFunction(functionName);
            List<Object> arguments = new ArrayList<Object>();
            int argumentEnd = input.indexOf(FUNCARGS_END, index);
            int k;
            boolean success = false;

            // An empty or whitespace-only span up to the first ')' means no arguments.
            if (!onlyWhitespaces(argumentStart + 1, argumentEnd)) {
                k = argumentStart + 1;
                do {
                    BlockResult blockResult = resolveBlock(k, true);
                    if (!blockResult.valid) {
                        break;
                    }
                    int endIndex = blockResult.endIndex;
                    // For the existence functions a first argument holding a dot becomes two values. One is
                    // the object named by all but the last segment, evaluated by a separate
                    // parser; the other is the last segment as a name. "$orders.status" adds the
                    // value of "{$orders}" and "status".
                    if (arguments.size() == 0 && (function instanceof MAFELIsExistingFunction || function instanceof MAFELIsNotExistingFunction)
                            && input.substring(k, indexOfNextToken(endIndex)).indexOf(ELEMENT_DELIM) != -1) {
                        // Since s starts with '$', the braces make a full block, and the nested
                        // evaluate returns the raw object when its value is not a String.
                        StringBuilder sb = new StringBuilder();
                        // this code construct parser with new EL without statement
                        String s = input.substring(k, indexOfNextToken(endIndex)).trim();
                        int i = s.lastIndexOf(ELEMENT_DELIM);
                        sb.append('{').append(s.substring(0, i)).append('}');
                        MAFELParser parser = new MAFELParser(sb.toString(), dynamicValueResolver, context, tile, tileContext);
                        Object bo = parser.evaluate();
                        arguments.add(bo);
                        arguments.add(s.substring(i + 1, s.length()));
                    } else {
                        arguments.add(blockResult.resolvedValue);
                    }
                    // After an argument, only whitespace may separate it from the following ',' or
                    // ')'.
                    k = indexOfNextToken(endIndex);
                    if (k == length || !onlyWhitespaces(endIndex, k)) {
                        break;
                    }
                    char c = input.charAt(k);
                    if (c == FUNCARGS_END) {
                        success = true;
                        break;
                    } else if (c != FUNCARGS_SEPARATOR) {
                        break;
                    }
                    // Step past ',' to the next argument.
                    k++;
                } while (k < length);
            } else {
                k = argumentEnd;
                success = true;
            }

            if (success) {
                Object returnValue = function.execute(this, arguments);
                return new BlockResult(returnValue, (k + 1), true);
            }
            return new BlockResult(null, -1, false);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Returns the index of the first '.', '(', ')', '}', ',' or quote at or after index, or length
     * when there is none; a quote directly after a backslash is skipped. Example: in "ab\'c)" from
     * 0 the result is 5, the ')'.
     */
    private int indexOfNextToken(int index) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.indexOfNextToken(index)'");

        try{
            if (index >= length) {
                return length;
            }
            boolean isEscapedChar = false;
            char c = 0;
            boolean notFound = true;
            do {
                // isEscapedChar looks at the character read in the previous pass; c starts at 0,
                // so the first character is never treated as escaped.
                isEscapedChar = (c == STRING_ESCAPE_CHAR);
                c = input.charAt(index);
                index++;
            } while ((notFound = (c != ELEMENT_DELIM && c != FUNCARGS_START && c != FUNCARGS_END && c != END_CHAR && (c != STRING_DELIM || isEscapedChar) && c != FUNCARGS_SEPARATOR)) && index < length);
            if (notFound) {
                return length;
            }
            return (index - 1);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Returns the index of the next quote not directly preceded by a backslash, or -1 when none
     * remains.
     */
    private int indexOfStringLiteralEnd(int index) {
        // Skip escaped delimiters
        while ((index = input.indexOf(STRING_DELIM, index)) != -1 && index != 0 && input.charAt(index - 1) == STRING_ESCAPE_CHAR) {
            index++;
        }
        return index;
    }

    /**
     * True when input[start, end) is empty or all whitespace; end == -1 means up to the end of the
     * input, and start == length counts as empty.
     */
    private boolean onlyWhitespaces(int start, int end) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();

        final long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELParser.onlyWhitespaces(start, end)'");

        try{
            if (end == -1) {
                end = length;
            }
            if (start == length || start == end) {
                return true;
            }
            whitespaceMatcher.region(start, end);
            return whitespaceMatcher.matches();

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
}
