/*
 * Jackson serializer that writes a collection of ID strings as a JSON array through
 * IDCollectionSerializerHelper with the label Groups. For example, g1 and g2 become
 * ["Groups('g1')","Groups('g2')"].
 */
package com.valmeto.identity.service.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Collection;

public class GroupIDCollectionSerializer extends JsonSerializer<Collection<String>> {
    @Override
    public void serialize(Collection<String> groupIds, JsonGenerator generator, SerializerProvider serializers) throws IOException, JsonProcessingException {
       IDCollectionSerializerHelper.serialize(groupIds, generator, serializers, "Groups");
    }
}
