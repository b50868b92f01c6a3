package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import m3.l_2;
import m3.o_2;
import n3.a_2;
import n3.b_2;
import n3.c_2;
import s3.f_2;
import t3.g_2;
import t3.i_2;
import t3.j_2;

public final class CloudUserAdapter extends f_2<CloudUser> {
    public static final b_2<String> idProperty = new b_2(CloudUser.class, "id");
    public static final b_2<String> accessTokenProperty = new b_2(CloudUser.class, "accessToken");
    public static final b_2<String> refreshTokenProperty = new b_2(CloudUser.class, "refreshToken");
    public static final c_2<Long, java.util.Date> lastLoginProperty = new c_2<>(CloudUser.class, "lastLogin", true,
            new c_2.a_2() {
                @Override
                public i3.h_2 a(Class<?> table) {
                    return ((CloudUserAdapter) FlowManager.f(table)).dateConverter;
                }
            });

    public static final b_2<String> emailProperty = new b_2(CloudUser.class, "email");
    public static final b_2<String> lastNameProperty = new b_2(CloudUser.class, "lastName");
    public static final b_2<String> firstNameProperty = new b_2(CloudUser.class, "firstName");
    public static final b_2<String> rolesProperty = new b_2(CloudUser.class, "roles");
    public static final c_2<Integer, Boolean> isAccountActivatedProperty = new c_2<>(CloudUser.class, "isAccountActivated", true,
            new c_2.a_2() {
                @Override
                public i3.h_2 a(Class<?> table) {
                    return ((CloudUserAdapter) FlowManager.f(table)).booleanConverter;
                }
            });

    public static final a_2[] allColumnProperties = new a_2[]{idProperty, accessTokenProperty, refreshTokenProperty, lastLoginProperty, emailProperty, lastNameProperty, firstNameProperty, rolesProperty, isAccountActivatedProperty};
    private final i3.f_2 dateConverter;
    private final i3.c_2 booleanConverter;

    public CloudUserAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        this.dateConverter = (i3.f_2) holder.getTypeConverterForClass(java.util.Date.class);
        this.booleanConverter = (i3.c_2) holder.getTypeConverterForClass(Boolean.class);
    }

    @Override
    public final String c() {
        return "`CloudUser`";
    }

    @Override
    public final void o(j_2 cursor, CloudUser model) {
        model.setId(cursor.p("id"));
        model.setAccessToken(cursor.p("accessToken"));
        model.setRefreshToken(cursor.p("refreshToken"));
        int index_lastLogin = cursor.getColumnIndex("lastLogin");
        if (index_lastLogin != -1 && !cursor.isNull(index_lastLogin)) {
            model.setLastLogin((java.util.Date) this.dateConverter.c(Long.valueOf(cursor.getLong(index_lastLogin))));
        } else {
            model.setLastLogin((java.util.Date) this.dateConverter.c((Long) null));
        }
        model.setEmail(cursor.p("email"));
        model.setLastName(cursor.p("lastName"));
        model.setFirstName(cursor.p("firstName"));
        model.setRoles(cursor.p("roles"));
        int index_isAccountActivated = cursor.getColumnIndex("isAccountActivated");
        if (index_isAccountActivated != -1 && !cursor.isNull(index_isAccountActivated)) {
            model.setAccountActivated((Boolean) this.booleanConverter.c(Integer.valueOf(cursor.getInt(index_isAccountActivated))));
        } else {
            model.setAccountActivated((Boolean) this.booleanConverter.c((Integer) null));
        }
    }

    @Override
    public final void d(g_2 statement, CloudUser model) {
        statement.c(1, model.getId());
    }

    @Override
    public final void b(g_2 statement, CloudUser model, int start) {
        statement.c(start + 1, model.getId());
        statement.c(start + 2, model.getAccessToken());
        statement.c(start + 3, model.getRefreshToken());
        statement.d(start + 4, model.getLastLogin() != null ? (Long) this.dateConverter.a(model.getLastLogin()) : null);
        statement.c(start + 5, model.getEmail());
        statement.c(start + 6, model.getLastName());
        statement.c(start + 7, model.getFirstName());
        statement.c(start + 8, model.getRoles());
        statement.d(start + 9, model.isAccountActivated() != null ? (Integer) this.booleanConverter.a(model.isAccountActivated()) : null);
    }

    @Override
    public final void a(g_2 statement, CloudUser model) {
        statement.c(1, model.getId());
        statement.c(2, model.getAccessToken());
        statement.c(3, model.getRefreshToken());
        statement.d(4, model.getLastLogin() != null ? (Long) this.dateConverter.a(model.getLastLogin()) : null);
        statement.c(5, model.getEmail());
        statement.c(6, model.getLastName());
        statement.c(7, model.getFirstName());
        statement.c(8, model.getRoles());
        statement.d(9, model.isAccountActivated() != null ? (Integer) this.booleanConverter.a(model.isAccountActivated()) : null);
        statement.c(10, model.getId());
    }

    @Override
    public final boolean g(CloudUser model, i_2 wrapper) {
        return o_2.c().b(CloudUser.class).u(l(model)).g(wrapper);
    }

    @Override
    public final l_2 l(CloudUser model) {
        l_2 clause = l_2.v();
        clause.s(idProperty.b(model.getId()));
        return clause;
    }

    @Override
    public final Class<CloudUser> i() {
        return CloudUser.class;
    }

    @Override
    public final CloudUser r() {
        return new CloudUser();
    }

    @Override
    public final String A() {
        return "INSERT INTO `CloudUser`(`id`,`accessToken`,`refreshToken`,`lastLogin`,`email`,`lastName`,`firstName`,`roles`,`isAccountActivated`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String B() {
        return "CREATE TABLE IF NOT EXISTS `CloudUser`(`id` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lastLogin` INTEGER, `email` TEXT, `lastName` TEXT, `firstName` TEXT, `roles` TEXT, `isAccountActivated` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String E() {
        return "DELETE FROM `CloudUser` WHERE `id`=?";
    }

    @Override
    public final String L() {
        return "UPDATE `CloudUser` SET `id`=?,`accessToken`=?,`refreshToken`=?,`lastLogin`=?,`email`=?,`lastName`=?,`firstName`=?,`roles`=?,`isAccountActivated`=? WHERE `id`=?";
    }
}
