/*
 * Jackson serializer that writes a collection of ID strings as a JSON array through
 * IDCollectionSerializerHelper with the label Privileges. For example, p1 and p2 become
 * ["Privileges('p1')","Privileges('p2')"].
 */
package com.valmeto.identity.service.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Collection;

public class PrivilegeIDCollectionSerializer extends JsonSerializer<Collection<String>> {
    @Override
    public void serialize(Collection<String> privilegeIds, JsonGenerator generator, SerializerProvider serializers) throws IOException, JsonProcessingException {
        IDCollectionSerializerHelper.serialize(privilegeIds, generator, serializers, "Privileges");
    }
}
