package com.sap.maf.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTileContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Turns configuration strings into values, left values and drawables. Expressions are evaluated by
 * MAFELParser, and images are looked up in the resource repository, the configuration manager and
 * the app and platform resources.
 */
public class MAFDefaultDynamicValueResolver implements MAFDynamicValueResolver {

    /** The Constant _MAF_LOGGER_TAG. */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultDynamicValueResolver";

    /** The Constant DEFAULT_DRAWABLE. */
    final static int DEFAULT_DRAWABLE = 17301569;

    /**
     * The density of the resource to be used.
     */
    private final String densityText;

    /**
     * MAF configuration manager
     */
    private MAFConfigurationManager configManager;

    /**
     * The Resource repository
     */
    private MAFResourceRepository resourceRepository;

    /**
     * The density prefix is read once from the given context. Later display changes don't affect
     * it.
     */
    public MAFDefaultDynamicValueResolver(final Context context, final MAFConfigurationManager configManager, final MAFResourceRepository resourceRepository) {
        this.densityText = this.getDensityPrefix(context);
        this.configManager = configManager;
        this.resourceRepository = resourceRepository;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.MAFDynamicValueResolver#resolveParameter(com.sap.maf. ext.api.MAFParameter,
     * com.sap.maf.ext.MAFDefaultTile)
     */
    @Override
    public MAFParameter resolveParameter(final MAFParameter parameter, final MAFDefaultTile tile) {

        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.resolveParameter(parameter, tile)'");

        try {
            final Object parameterValue = parameter.getValue();
            // Non-string values are returned as the same parameter instance. Strings are resolved
            // and wrapped in a new parameter that keeps the unresolved text as its third argument.
            if (!(parameterValue instanceof String)) {
                return parameter;
            } else {
                final String configurationString = (String) parameterValue;
                return new MAFDefaultParameter(parameter.getKey(), this.resolveValue(configurationString, tile), configurationString);
            }
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.MAFDynamicValueResolver#resolveValue(java.lang.String, com.sap.maf.ext.MAFDefaultTile)
     */
    @Override
    public Object resolveValue(final String value, final MAFDefaultTile tile) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.resolveValue(value, tile)'");

        try {
            // Requires a tile whose activity state has an activity. That activity serves as the
            // context for evaluation.
            return this.resolveValue(value, tile.localTileContext, tile, tile.getActivityState().getActivity());
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.MAFDynamicValueResolver#resolveValue(java.lang.String, android.content.Context)
     */
    @Override
    public Object resolveValue(final String value, final Context context) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.resolveValue(value, tile)'");

        try {
            // Without a tile, evaluation sees neither a tile nor a tile context, only the given
            // Android context.
            return this.resolveValue(value, null, null, context);
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.maf.ext.MAFDynamicValueResolver#resolveLeftValue(java.lang.String,
     * com.sap.maf.ext.MAFDefaultTile)
     */
    @Override
    public MAFELLeftValue resolveLeftValue(final String value, final MAFDefaultTile tile) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.resolveLeftValue(value, tile)'");

        try {
            if (value == null) {
                return null;
            }

            // A null value yields null here, while resolveValue yields an empty string for null.
            final MAFELParser parser = new MAFELParser(value, this, tile.getActivityState().getActivity(), tile, tile.localTileContext);
            return parser.evaluateAsLeftValue();
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /**
     * Resolution order is: a resource reference in braces, then an expression whose result is
     * resolved further, then a "$_resource." path, then a drawable name, then Base64 image data.
     * Anything that doesn't resolve ends in DEFAULT_DRAWABLE.
     */
    @Override
    public Drawable resolveImageSource(final String imageName, final MAFDefaultTile tile) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.resolveImageSource(source, tile)'");

        try {
            final Context context = tile.getActivityState().getActivity();
            final MAFTileContext tileContext = tile.localTileContext;

            // The image name is null
            String source = imageName;
            if (source == null) {
                // A null name never reaches expression evaluation; the default drawable is
                // returned right away.
                return context.getResources().getDrawable(MAFDefaultDynamicValueResolver.DEFAULT_DRAWABLE);
            }

            // 0. Resource case: "{$_resource.<path>}"
            if (source.startsWith("{$_resource")) {
                // Skips the 12 characters of "{$_resource." and drops the closing brace. Example:
                // "{$_resource.icons/a}" becomes "icons/a". This branch has to run before the
                // general "{$" check, which would also match.
                source = source.substring("$_resource".length() + 2, source.length() - 1);
                return this.resolveImageSource(source, context);
            }

            // 1. Expression case: "{$var}"
            if (source.startsWith("{$")) {
                // base on the tile and context we get an Object
                final Object sourceObj = this.resolveValue(source, tileContext, null, context);
                if (sourceObj == null) {
                    // the expression doesnt fit in context we return default
                    return context.getResources().getDrawable(MAFDefaultDynamicValueResolver.DEFAULT_DRAWABLE);
                } else {
                    // The expression result is turned into a string and falls through to the steps
                    // below. An expression can therefore evaluate to a "$_resource." path, a
                    // drawable name or Base64 data.
                    source = sourceObj.toString();
                }
            }
            // 2. Resource case: "$_resource.<path>"
            if (source.startsWith("$_resource")) {
                // Skips the 11 characters of "$_resource.". Example: "$_resource.icons/a.png"
                // becomes "icons/a.png".
                source = source.substring("$_resource".length() + 1, source.length());

                // text case of $_resource
                // get a drawable for the image
                Drawable d = this.resourceRepository.getImage(this.prependPath(source, this.densityText));
                // The density-specific path is tried first and the path without density second.
                // When densityText is empty both lookups use the same path.
                if (d == null) {
                    d = this.resourceRepository.getImage(this.prependPath(source, ""));
                }
                // Failed lookups throw and are swallowed on purpose, so the chain continues with
                // the next source.
                if (d == null) {
                    try {
                        d = context.getResources().getDrawable(MAFResourceIdResolver.getResourceId(MAFResourceIdResolver.ResourceGroupEnum.drawable, source));
                    } catch (final Exception e) {
                        // do nothing
                    }
                }
                if (d == null) {
                    try {
                        // The name is looked up by reflection as a field of android.R.drawable, so
                        // it must match a platform constant name exactly.
                        final Class<android.R.drawable> andDrawableClass = android.R.drawable.class;
                        d = context.getResources().getDrawable(andDrawableClass.getField(source).getInt(null));
                    } catch (final Exception e) {
                        // do nothing
                    }
                }
                // Reached only after every lookup has failed; the miss is logged before falling
                // back to the default.
                if (d == null) {
                    logger.log(
                            Log.ERROR,
                            MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                            "Image cannot be found: ",
                            source);
                    d = context.getResources().getDrawable(MAFDefaultDynamicValueResolver.DEFAULT_DRAWABLE);
                }

                /*
                 * For the current activity instance, the current assigned drawable is a copy of the stored drawable,
                 * with its own private state that is not shared with other drawables currently used in the application.
                 * This allows this drawable to have its own specific state (such as setAlpha, setColorFilter, and
                 * setState) without affecting other application UI
                 */
                return d.mutate();
            } else {
                // 3. try it as a drawable identifier, otherwise parse it as base64
                Drawable myDrawable = null;
                try {
                    int drawableId = 0;
                    // The name is lowercased because resource names are lowercase. getIdentifier
                    // returns 0 when nothing matches, and then the string is treated as Base64.
                    drawableId = context.getResources().getIdentifier(source.toLowerCase(), "drawable", context.getPackageName());
                    if (drawableId > 0) {
                        myDrawable = context.getResources().getDrawable(drawableId).mutate();
                        return myDrawable;
                    } else {
                        // A Base64 decode error, or an exception from an unreadable stream, is
                        // handled by the catch below and gives the default drawable.
                        final InputStream is = new ByteArrayInputStream(Base64.decode(source.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
                        // The current time only serves as the source name passed to
                        // Drawable.createFromStream.
                        myDrawable = Drawable.createFromStream(is, Long.toString(System.currentTimeMillis()));
                        myDrawable = myDrawable.mutate();
                        return myDrawable;
                    }
                } catch (final Exception e) {
                    // everything failed return default
                    logger.log(
                            Log.ERROR,
                            MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                            "Image cannot be resolved: ",
                            source);
                    return context.getResources().getDrawable(MAFDefaultDynamicValueResolver.DEFAULT_DRAWABLE);
                }
            }
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /**
     * Resolve the URL/reference of a requested value.
     * 
     * @param value
     *            the mixed String
     * @param tileContext
     *            variable scope and data to be resolved
     * @param tile
     *            Tile
     * @param context
     *            the context
     * @return the resolved value, or an empty string if the value is null
     */
    Object resolveValue(final String value, final MAFTileContext tileContext, final MAFDefaultTile tile,
            final Context context) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.resolveValue(value, tileContext, tile, context)'");

        try {
            // Null becomes an empty string, so callers never get null for a null input. The parser
            // may still return null for other inputs.
            if (value == null) {
                return "";
            }
            final MAFELParser parser = new MAFELParser(value, this, context, tile, tileContext);
            return parser.evaluate();
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /**
     * Only high, medium and low densities get a folder prefix. Every other density gives an empty
     * prefix, and so falls back to the path without density.
     */
    private String getDensityPrefix(final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String densityText = "";
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_HIGH:
            densityText = "hdpi/";
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            densityText = "mdpi/";
            break;
        case DisplayMetrics.DENSITY_LOW:
            densityText = "ldpi/";
            break;
        }
        return densityText;
    }

    private String prependPath(final String source, final String densityText) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.prependPath(source, densityText)'");

        try {
            // Any directory part of source is kept in front of the inserted
            // "img/android/<density>" segment.
            final int index = source.lastIndexOf(47); // remark: 47 ==  '/'
            final StringBuilder sb = new StringBuilder();
            if (index > -1) {
                sb.append(source.substring(0, index + 1));
            }
            // Example: "icons/a.png" with "hdpi/" gives "icons/img/android/hdpi/a.png", and
            // "a.png" gives "img/android/hdpi/a.png". When there is no slash, index is -1, so
            // substring starts at 0.
            sb.append("img/android/").append(densityText).append(source.substring(index + 1, source.length()));
            return sb.toString();
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /**
     * Unlike the tile variant, this looks in the configuration manager first and not in the
     * resource repository. It never logs a miss.
     */
    @Override
    public Drawable resolveImageSource(final String source, final Context context) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.internalResolveResourceImageSource(source, context)'");

        try {
            // The lookup order matters: configured images win over app drawables, and app
            // drawables win over platform drawables of the same name.
            Drawable d = this.configManager.getImageResource(source);
            if (d == null) {
                try {
                    d = context.getResources().getDrawable(MAFResourceIdResolver.getResourceId(MAFResourceIdResolver.ResourceGroupEnum.drawable, source));
                } catch (final Exception e) {
                    // do nothing
                }
            }
            if (d == null) {
                try {
                    final Class<android.R.drawable> andDrawableClass = android.R.drawable.class;
                    d = context.getResources().getDrawable(andDrawableClass.getField(source).getInt(null));
                } catch (final Exception e) {
                    // do nothing
                }
            }
            if (d == null) {
                // else return default drawable
                d = context.getResources().getDrawable(MAFDefaultDynamicValueResolver.DEFAULT_DRAWABLE);
            }
            /*
             * For the current activity instance, the current assigned drawable is a copy of the stored drawable, with
             * its own private state that is not shared with other drawables currently used in the application. This
             * allows this drawable to have its own specific state (such as setAlpha, setColorFilter, and setState)
             * without affecting other application UI
             */
            return d.mutate();
        } finally {

            logger.logExiting(
                    MAFDefaultDynamicValueResolver._MAF_LOGGER_TAG,
                    lId);
        }
    }

    @Override
    public String getLocalizedText(final String textId) {
        return this.configManager.getLocalizedText(textId);
    }

}
