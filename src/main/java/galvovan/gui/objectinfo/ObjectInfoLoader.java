/*
 * Loads the contents of one information tab for a single model or symbol from an MTStore, turning
 * lists of IDs into sorted header lists or maps. loadTab picks a loader by tab type, and each
 * loader sets resultSize as a side effect, so getResultSize must be read after loadTab to get the
 * count. The Participates, ResponsibleFor, Relationships and Documents loaders cache their results
 * in static maps that every instance shares, keyed by ContentID. Lists caches by symbol type ID,
 * and Descriptions does not cache. With limitResults only the first MAX_RESULTS IDs are resolved
 * to headers, but resultSize still reports the full count.
 */
package galvovan.gui.objectinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.attribute.AttributeDataType;
import se.pelrabex.extensions.attribute.AttributePresenter;
import se.pelrabex.extensions.attribute.PreparedAttribute;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTAttribute;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.mt.server.Pair;

public class ObjectInfoLoader
{
    /**
     * Cap on how many IDs subset keeps when a caller asks for limited results; for example, 25
     * found IDs are cut to the first 10.
     */
    public static final int MAX_RESULTS = 10;
    /**
     * Static caches shared by every loader and emptied only by clearCache. Each result map has a
     * matching size map that holds the untruncated count from the same fetch, so a cache hit can
     * restore resultSize.
     */
    private static Map<ContentID, Map<MTModelHeader, Boolean>> participatesCache = new HashMap<ContentID, Map<MTModelHeader, Boolean>>();
    private static Map<ContentID, Integer> participatesResultSizeCache = new HashMap<ContentID, Integer>();
    private static Map<ContentID, List<MTDocumentHeader>> responsibleForDocCache = new HashMap<ContentID, List<MTDocumentHeader>>();
    private static Map<ContentID, Integer> responsibleForDocResultSizeCache = new HashMap<ContentID, Integer>();
    private static Map<ContentID, List<MTDocumentHeader>> documentsCache = new HashMap<ContentID, List<MTDocumentHeader>>();
    private static Map<ContentID, Integer> documentsResultSizeCache = new HashMap<ContentID, Integer>();
    private static Map<ContentID, List<MTEdgeHeader>> relationsCache = new HashMap<ContentID, List<MTEdgeHeader>>();
    /**
     * Symbol headers for edge endpoints, keyed by symbol ID. They build up across all relation
     * loads rather than per ContentID, and this same map object is handed out in every relations
     * Pair.
     */
    private static Map<Long, MTSymbolHeader> relationsSymbolCache = new HashMap<Long, MTSymbolHeader>();
    private static Map<ContentID, Integer> relationsResultSizeCache = new HashMap<ContentID, Integer>();
    /**
     * The two lists caches are keyed by symbol type ID, so all symbols that share a type share one
     * entry.
     */
    private static Map<String, Integer> listsResultSizeCache = new HashMap<String, Integer>();
    private static Map<String, List<MTList>> listsCache = new HashMap<String, List<MTList>>();
    /**
     * Count from the latest load on this instance: -1 for an unknown tab type and 0 after an
     * access error.
     */
    private int resultSize;
    private ContentID contentID;
    private MTStore store;

    /**
     * Empties all eleven static caches, so the next load of any tab goes back to the store.
     */
    static void clearCache()
    {
        participatesCache.clear();
        participatesResultSizeCache.clear();
        responsibleForDocCache.clear();
        responsibleForDocResultSizeCache.clear();
        documentsCache.clear();
        documentsResultSizeCache.clear();
        relationsCache.clear();
        relationsSymbolCache.clear();
        relationsResultSizeCache.clear();
        listsResultSizeCache.clear();
        listsCache.clear();
    }

    /**
     * Both constructors wrap the object in a ContentID; the store is used for every later header
     * lookup.
     */
    public ObjectInfoLoader(MTStore store, MTCompleteModel model)
    {
        this.store = store;
        contentID = new ContentID(model);
    }

    public ObjectInfoLoader(MTStore store, MTCompleteSymbol symbol)
    {
        this.store = store;
        contentID = new ContentID(symbol);
    }

    /**
     * The return type depends on the tab: a Map for Participates and Descriptions, a List for
     * ResponsibleFor, Documents and Lists, and a Pair of edge list and symbol map for
     * Relationships. Descriptions and Lists take no limit flag.
     */
    public Object loadTab(OrderedObjectTabType.TabType type, boolean refreshCache, boolean limitResults)
    {
        switch(type)
        {
            case Participates:
                return loadParticipates(refreshCache, limitResults);
            case ResponsibleFor:
                return loadResponsibleForDoc(refreshCache, limitResults);
            case Relationships:
                return loadRelations(refreshCache, limitResults);
            case Documents:
                return loadDocuments(refreshCache, limitResults);
            case Descriptions:
                return loadDescriptions(refreshCache);
            case Lists:
                return loadLists(refreshCache);
            default:
                resultSize = -1;
                return null;
        }
    }

    public int getResultSize()
    {
        return resultSize;
    }

    private Map<MTModelHeader, Boolean> loadParticipates(boolean refreshCache, boolean limitResults)
    {
        // A cached entry is used only when it exists, no refresh is asked for and results are
        // limited. An unlimited request always goes to the store, and whatever it fetches replaces
        // the cache entry.
        Map<MTModelHeader, Boolean> result = participatesCache.get(contentID);
        if(result != null && !refreshCache && limitResults)
        {
            resultSize = participatesResultSizeCache.get(contentID);
        }
        else
        {
            try
            {
                // Reads IDs from the symbol, so this tab needs a loader built from a symbol. The
                // Boolean stored for each model ID is carried into the result unchanged.
                Map<Long, Boolean> idMap = contentID.getSymbol().findParticipatesInModelIDs();
                List<Long> idList = new ArrayList<Long>(idMap.keySet());
                // Taken before subset, so the count covers all IDs; for example, 14 IDs give
                // resultSize 14 even though only 10 headers are fetched.
                resultSize = idList.size();
                if(limitResults)
                {
                    // Truncation happens before sorting, so the kept IDs are the first ten in the
                    // store's order, not the first ten by title.
                    idList = subset(idList);
                }
                // An empty ID list skips the store call entirely.
                List<MTModelHeader> models =  idList.isEmpty()? new ArrayList<MTModelHeader>(): store.getModelStore().findModelHeaders(idList);
                // Models are ordered by title, ignoring case, and the LinkedHashMap below keeps
                // that order in the returned map.
                Collections.sort(models, (o1, o2) ->
                {
                    return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                });
                result = new LinkedHashMap<MTModelHeader, Boolean>();
                for(MTModelHeader model : models)
                {
                    result.put(model, idMap.get(model.getID()));
                }
                // Empty results are removed rather than cached, so the next call queries the store
                // again instead of hitting an empty entry.
                if(result.isEmpty())
                {
                    participatesCache.remove(contentID);
                    participatesResultSizeCache.remove(contentID);
                }
                else
                {
                    participatesCache.put(contentID, result);
                    participatesResultSizeCache.put(contentID, resultSize);
                }
            }
            catch (MTAccessException ex)
            {
                // A failure is logged and reported as an empty result with size 0, and the
                // existing cache entry is left as it was.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                resultSize = 0;
                return new HashMap<MTModelHeader, Boolean>();
            }
        }
        return result;
    }

    private List<MTDocumentHeader> loadResponsibleForDoc(boolean refreshCache, boolean limitResults)
    {
        List<MTDocumentHeader> result = responsibleForDocCache.get(contentID);
        if(result != null && !refreshCache && limitResults)
        {
            resultSize = responsibleForDocResultSizeCache.get(contentID);
        }
        else
        {
            try
            {
                // Same flow as loadParticipates, without per-item flags. Document IDs come from
                // the symbol, and sorting by title happens only when something was found.
                List<Long> idList = contentID.getSymbol().findResponsibleForDocumentIDs();
                resultSize = idList.size();
                if(limitResults)
                {
                    idList = subset(idList);
                }
                result = idList.isEmpty()? new ArrayList<MTDocumentHeader>(): store.getDocumentStore().findDocumentHeaders(idList);
                if(result.isEmpty())
                {
                    responsibleForDocCache.remove(contentID);
                    responsibleForDocResultSizeCache.remove(contentID);
                }
                else
                {
                    Collections.sort(result, new Comparator<MTDocumentHeader>()
                    {
                        @Override
                        public int compare(MTDocumentHeader o1, MTDocumentHeader o2) {
                            return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                        }
                    });
                    responsibleForDocCache.put(contentID, result);
                    responsibleForDocResultSizeCache.put(contentID, resultSize);
                }
            }
            catch (MTAccessException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                resultSize = 0;
                return new ArrayList<MTDocumentHeader>();
            }
        }
        return result;
    }

    private Pair<List, Map> loadRelations(boolean refreshCache, boolean limitResults)
    {
        List<MTEdgeHeader> result = relationsCache.get(contentID);
        if(result != null && !refreshCache && limitResults)
        {
            resultSize = relationsResultSizeCache.get(contentID);
        }
        else
        {
            try
            {
                // Edge IDs come from the symbol. resultSize counts all of them, including edges
                // later dropped for missing endpoints.
                List<Long> idList = contentID.getSymbol().findEdgeIDs();
                resultSize = idList.size();
                if(limitResults)
                {
                    idList = subset(idList);
                }
                result = idList.isEmpty()? new ArrayList<MTEdgeHeader>(): store.getModelStore().findEdgeHeaders(idList);
                if(result.isEmpty())
                {
                    relationsCache.remove(contentID);
                    relationsResultSizeCache.remove(contentID);
                }
                else
                {
                    // Collects each distinct endpoint ID once, so one store call covers every
                    // symbol; for example, edges A→B and B→C give [A, B, C].
                    List<Long> symbolIDList = new ArrayList<Long>();
                    for(MTEdgeHeader edge : result)
                    {
                        if(!symbolIDList.contains(edge.getFromSymbolID()))
                        {
                            symbolIDList.add(edge.getFromSymbolID());
                        }
                        if(!symbolIDList.contains(edge.getToSymbolID()))
                        {
                            symbolIDList.add(edge.getToSymbolID());
                        }
                    }
                    List<MTSymbolHeader> symbols = store.getSymbolStore().findSymbolHeaders(symbolIDList);
                    for(MTSymbolHeader symbol : symbols)
                    {
                        // Fetched headers are added to the shared map, which still holds entries
                        // from earlier loads of other objects.
                        relationsSymbolCache.put(symbol.getID(), symbol);
                    }
                    // An edge is removed when either endpoint has no header in the symbol map, so
                    // every returned edge has both of its symbols available. The iterator's remove
                    // allows deleting during the loop.
                    Iterator<MTEdgeHeader> it = result.iterator();
                    while(it.hasNext())
                    {
                        MTEdgeHeader edge = it.next();
                        if(!relationsSymbolCache.containsKey(edge.getFromSymbolID()) || !relationsSymbolCache.containsKey(edge.getToSymbolID()))
                        {
                            it.remove();
                        }
                    }
                    relationsCache.put(contentID, result);
                    relationsResultSizeCache.put(contentID, resultSize);
                }
            }
            catch (MTAccessException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                resultSize = 0;
                // Even on failure, the shared symbol map is returned alongside an empty edge list.
                return new Pair(new ArrayList<MTEdgeHeader>(), relationsSymbolCache);
            }
        }
        return new Pair(result, relationsSymbolCache);
    }

    private List<MTDocumentHeader> loadDocuments(boolean refreshCache, boolean limitResults)
    {
        List<MTDocumentHeader> result = documentsCache.get(contentID);
        if(result != null && !refreshCache && limitResults)
        {
            resultSize = documentsResultSizeCache.get(contentID);
        }
        else
        {
            try
            {
                List<Long> idList = null;
                // Documents is the only cached tab that reads from either a model or a symbol,
                // chosen by isModel.
                if(contentID.isModel)
                {
                    idList = contentID.getModel().findDocumentIDs();
                }
                else
                {
                    idList = contentID.getSymbol().findDocumentIDs();
                }
                resultSize = idList.size();
                if(limitResults)
                {
                    idList = subset(idList);
                }
                result = idList.isEmpty()? new ArrayList<MTDocumentHeader>(): store.getDocumentStore().findDocumentHeaders(idList);
                if(result.isEmpty())
                {
                    documentsCache.remove(contentID);
                    documentsResultSizeCache.remove(contentID);
                }
                else
                {
                    Collections.sort(result, new Comparator<MTDocumentHeader>()
                    {
                        @Override
                        public int compare(MTDocumentHeader o1, MTDocumentHeader o2) {
                            return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                        }
                    });
                    documentsCache.put(contentID, result);
                    documentsResultSizeCache.put(contentID, resultSize);
                }
            }
            catch(MTAccessException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                resultSize = 0;
                return new ArrayList<MTDocumentHeader>();
            }
        }
        return result;
    }

    private Map<MTAttributeTypeHeader, String> loadDescriptions(boolean refreshCache)
    {
        List<MTAttribute> descriptions = null;
        // The attributes are fetched from the object on every call. Only attributes whose isEmpty
        // is false are kept.
        if(descriptions == null || refreshCache)
        {
            if(contentID.isModel)
            {
                descriptions = contentID.getModel().getAttributes(attr -> !attr.isEmpty());
            }
            else
            {
                descriptions = contentID.getSymbol().getAttributes(attr -> !attr.isEmpty());
            }
        }
        // resultSize counts the non-empty attributes, one per entry before presentation.
        resultSize = descriptions.size();
        Map<MTAttributeTypeHeader, String> result = new HashMap<MTAttributeTypeHeader, String>();
        List<AttributePresenter> presenters = new ArrayList<AttributePresenter>();
        List<AttributeDataType> dataTypes = new ArrayList<AttributeDataType>();
        // Presenters and data types are looked up only once the extension framework is started.
        // Until then both lists stay empty and every value falls through to its raw data.
        if(ExtensionFramework.isStarted())
        {
            presenters = ExtensionFramework.getServices(AttributePresenter.class);
            dataTypes = ExtensionFramework.getServices(AttributeDataType.class);
        }
        for(MTAttribute desc : descriptions)
        {
            MTAttributeTypeHeader type = desc.getType();
            String value = desc.getData();
            AttributeDataType dataType = null;
            // Picks the first registered data type whose ID equals the data-type ID of the
            // attribute's type.
            for(AttributeDataType dt : dataTypes)
            {
                if(dt.getID().equals(type.getDataType()))
                {
                    dataType = dt;
                    break;
                }
            }
            // Attributes with no registered data type, or with the rich text data-type ID, skip
            // the presenters and keep their raw value.
            if(dataType != null && !dataType.getID().equals("se.pelrabex.rich.text"))
            {
                for(AttributePresenter p : presenters)
                {
                    // Every presenter that supports the data type writes to the same key, so the
                    // last one in service order wins. The UUID passed is the model's or the
                    // symbol's, depending on isModel.
                    if(p.isSupported(dataType))
                    {
                        PreparedAttribute attribute = p.prepare(value, type.getRefinement(), dataType, contentID.isModel? contentID.getModel().getUUID(): contentID.getSymbol().getUUID());
                        result.put(type, p.stringPresentation(attribute));
                    }
                }
            }
            // Fall back to the raw value when no presenter produced one
            if(result.get(type) == null)
            {
                result.put(type, value);
            }
        }
        return result;
    }

    private List<MTList> loadLists(boolean refreshCache)
    {
        // Lists are looked up by the symbol's type ID, so this tab also needs a loader built from
        // a symbol.
        String type = symbolTypeForList(contentID.getSymbol());
        List<MTList> result = listsCache.get(type);
        // Unlike the other cached tabs, a hit here does not depend on a limit flag, and the whole
        // list is returned without truncation.
        if(result != null && !refreshCache)
        {
            resultSize = listsResultSizeCache.get(type);
        }
        else
        {
            // No MTAccessException is caught here, and resultSize counts the whole fetched list.
            result = store.getCurrentRepository().findListsFor(type);
            resultSize = result.size();
            if(result.isEmpty())
            {
                listsCache.remove(type);
                listsResultSizeCache.remove(type);
            }
            else
            {
                Collections.sort(result, new Comparator<MTList>()
                {
                    @Override
                    public int compare(MTList o1, MTList o2)
                    {
                        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                    }
                });
                listsCache.put(type, result);
                listsResultSizeCache.put(type, resultSize);
            }
        }
        return result;
    }

    private String symbolTypeForList(MTSymbolHeader symbol)
    {
        return symbol.getTypeID();
    }

    /**
     * Returns the given list itself when it has at most MAX_RESULTS items. Otherwise it returns a
     * new list copied from the first MAX_RESULTS, so the result is not a view on the caller's
     * list.
     */
    private List<Long> subset(List<Long> list)
    {
        if(list.size() <= MAX_RESULTS)
        {
            return list;
        }
        return new ArrayList<Long>(list.subList(0, MAX_RESULTS));
    }

    /**
     * Cache key for a model or a symbol. Only one of the two header fields is set, chosen by the
     * constructor, and isModel tells which one.
     */
    private class ContentID
    {

        boolean isModel;
        long objectID;
        MTCompleteModel modelHeader;
        MTCompleteSymbol symbolHeader;

        public ContentID(MTCompleteModel model)
        {
            objectID = model.getID();
            modelHeader = model;
            isModel = true;
        }

        public ContentID(MTCompleteSymbol symbol)
        {
            objectID = symbol.getID();
            symbolHeader = symbol;
            isModel = false;
        }

        public long getID()
        {
            return objectID;
        }

        public MTCompleteModel getModel()
        {
            return modelHeader;
        }

        public MTCompleteSymbol getSymbol()
        {
            return symbolHeader;
        }

        /**
         * Equality uses only isModel and objectID, so a new loader for the same object hits the
         * cache. A model and a symbol that share an ID stay distinct keys.
         */
        @Override
        public boolean equals(Object obj)
        {
            if(obj == null)
            {
                return false;
            }
            if(getClass() != obj.getClass())
            {
                return false;
            }
            final ContentID other = (ContentID) obj;
            if(this.isModel != other.isModel)
            {
                return false;
            }
            if(this.objectID != other.objectID)
            {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode()
        {
            // The hash combines the same two fields, folding the long by XOR of its two halves.
            // For example, with isModel true and objectID 5: 59*7+1 = 414, then 59*414+5 = 24431.
            int hash = 7;
            hash = 59 * hash + (this.isModel ? 1 : 0);
            hash = 59 * hash + (int) (this.objectID ^ (this.objectID >>> 32));
            return hash;
        }
    }
}
