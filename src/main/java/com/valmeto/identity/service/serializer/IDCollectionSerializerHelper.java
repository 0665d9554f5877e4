/*
 * Writes a string collection as a JSON array and wraps each ID in a label. The Group, Privilege,
 * Role and User serializers use it.
 */
package com.valmeto.identity.service.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Collection;

public class IDCollectionSerializerHelper {
    public static void serialize(Collection<String> ids,
                                 JsonGenerator generator,
                                 SerializerProvider serializers,
                                 String elementName) throws IOException, JsonProcessingException {
        // A null collection writes nothing, not even [], while an empty collection writes [].
        if(ids == null) {
            return;
        }
        generator.writeStartArray();
        for(String id : ids) {
            // With the label Roles, the IDs r1 and r2 become "Roles('r1')" and "Roles('r2')".
            generator.writeString(elementName+"('"+id+"')");
        }
        generator.writeEndArray();
    }
}
