/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The resources of a collection by unique id, and the relationships between them. A resource
 * added under an id already held is merged into the one held. Parts of the collection that failed
 * are kept as errors.
 */
public class ExUnoCollectionResult implements GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError> {

    private final Map<String, IResource> resources = new LinkedHashMap<>();
    private final List<IRelationship> relationships = new ArrayList<>();
    private final List<ExUnoError> errors = new ArrayList<>();

    public void addResource(IResource resource) {
        ExUnoResource held = (ExUnoResource) resources.get(resource.getUniqueId());
        if (held == null) {
            resources.put(resource.getUniqueId(), resource);
        } else if (held != resource) {
            held.addMetrics(resource);
            held.addEvents(resource);
        }
    }

    /**
     * Merges the resources and relationships of another result into this one.
     */
    public void addResources(ICollectionResult other) {
        other.getResources().forEach(this::addResource);
        if (other instanceof ExUnoCollectionResult) {
            addRelationships(((ExUnoCollectionResult) other).relationships);
        }
    }

    public boolean hasResource(String id) {
        return resources.containsKey(id);
    }

    @Override
    public IResource getResourceById(String id) {
        return resources.get(id);
    }

    public void removeResource(String id) {
        resources.remove(id);
    }

    public void addRelationships(Collection<? extends IRelationship> newRelationships) {
        relationships.addAll(newRelationships);
    }

    @Override
    public List<ExUnoRelationship> getRelationships() {
        return relationships.stream().map(ExUnoRelationship.class::cast).collect(Collectors.toList());
    }

    @Override
    public boolean hasRelationship(ExUnoRelationship relationship) {
        return relationships.contains(relationship);
    }

    @Override
    public void addRelationship(ExUnoRelationship relationship) {
        relationships.add(relationship);
    }

    public void addError(ExUnoError error) {
        errors.add(error);
    }

    /**
     * The resources of the given type whose metric has the given value, as text.
     */
    public List<IResource> getResourcesWithMetricValue(String type, String metric, String value) {
        return getResourcesOfType(type).stream()
                .filter(resource -> value.equals(resource.getMetricStringValue(metric)))
                .collect(Collectors.toList());
    }

    @Override
    public List<IResource> getResources() {
        return new ArrayList<>(resources.values());
    }

    @Override
    public List<ExUnoResource> getGenericResources() {
        return resources.values().stream().map(ExUnoResource.class::cast).collect(Collectors.toList());
    }

    @Override
    public List<ExUnoResource> getGenericResourcesOfType(String type) {
        return getResourcesOfType(type).stream().map(ExUnoResource.class::cast).collect(Collectors.toList());
    }

    @Override
    public ArrayList<IResource> getResourcesOfType(String type) {
        return resources.values().stream().filter(resource -> type.equals(resource.getType()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public List<IResource> getChildrenOf(String parentId, String childType) {
        List<IResource> children = new ArrayList<>();
        for (IRelationship relationship : relationships) {
            if (relationship.getType() != IRelationship.Type.PARENT_CHILD) {
                continue;
            }
            String childId = null;
            if (relationship.getResourceOneId().equals(parentId) && relationship.getResourceOneRole() == IRelationship.Role.PARENT) {
                childId = relationship.getResourceTwoId();
            } else if (relationship.getResourceTwoId().equals(parentId) && relationship.getResourceTwoRole() == IRelationship.Role.PARENT) {
                childId = relationship.getResourceOneId();
            }
            IResource child = childId == null ? null : resources.get(childId);
            if (child != null && (childType == null || childType.equals(child.getType())) && !children.contains(child)) {
                children.add(child);
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(int spaces) {
        String indent = " ".repeat(spaces);
        StringBuilder text = new StringBuilder(indent + "Resources (" + resources.size() + "):");
        resources.values().forEach(resource -> text.append('\n').append(resource.toString(spaces + 2)));
        text.append('\n').append(indent).append("Relationships (").append(relationships.size()).append("):");
        relationships.forEach(relationship -> text.append('\n').append(relationship.toString(spaces + 2)));
        if (!errors.isEmpty()) {
            text.append('\n').append(indent).append("Errors (").append(errors.size()).append("):");
            errors.forEach(error -> text.append('\n').append(indent).append("  ").append(error));
        }
        return text.toString();
    }
}
