/*
 * Jackson serializer that writes a collection of ID strings as a JSON array through
 * IDCollectionSerializerHelper with the label Users. For example, u1 and u2 become
 * ["Users('u1')","Users('u2')"].
 */
package com.valmeto.identity.service.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Collection;

public class UserIDCollectionSerializer extends JsonSerializer<Collection<String>> {
    @Override
    public void serialize(Collection<String> userIds, JsonGenerator generator, SerializerProvider serializers) throws IOException, JsonProcessingException {
        IDCollectionSerializerHelper.serialize(userIds, generator, serializers, "Users");
    }
}
