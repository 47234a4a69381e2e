/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ITestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A host name in the forms it accepts: fully qualified, short, IPv4 or IPv6.
 */
public class HostnameParameterDefinition extends ParameterDefinition {

    private static final String LABEL = "(?!-)[A-Za-z0-9-]{1,63}(?<!-)";
    private static final Pattern SHORT_NAME = Pattern.compile(LABEL);
    private static final Pattern FQDN = Pattern.compile("(" + LABEL + "\\.)+[A-Za-z][A-Za-z0-9-]*\\.?");
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6 = Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*");

    private final List<String> forms = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();

    public HostnameParameterDefinition(String parameterName) {
        super(parameterName);
    }

    public HostnameParameterDefinition(String parameterName, String label) {
        super(parameterName, label);
    }

    private HostnameParameterDefinition accept(String form, Pattern pattern) {
        forms.add(form);
        patterns.add(pattern);
        return this;
    }

    public HostnameParameterDefinition acceptFqdn() {
        return accept("a fully qualified domain name", FQDN);
    }

    public HostnameParameterDefinition acceptShortName() {
        return accept("a short host name", SHORT_NAME);
    }

    public HostnameParameterDefinition acceptIpv4() {
        return accept("an IPv4 address", IPV4);
    }

    public HostnameParameterDefinition acceptIpv6() {
        return accept("an IPv6 address", IPV6);
    }

    @Override
    protected ITestResult validateComponent(String component) {
        if (patterns.stream().anyMatch(pattern -> pattern.matcher(component).matches())) {
            return result(true, getPassingMessage());
        }
        return result(false, getFailingMessage() + " The value must be " + String.join(" or ", forms) + ".");
    }
}
