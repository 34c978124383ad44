-- The company database as far as the app's SQL uses it, in its plainest working form.
create table tblcashier (
    cashierno   varchar(20) primary key,
    username    varchar(20) not null,
    cashiername varchar(100) not null,
    passwords   varchar(50) not null
);

create table tblusername (
    username  varchar(20) primary key,
    passwords varchar(50) not null
);

-- one row a hand-over of collected bills from a cashier to a finance user
create table tblsendbill (
    sendno      serial primary key,
    username    varchar(20) not null,
    finusername varchar(20) not null,
    address     text,
    senddate    timestamp not null default now()
);

create table tblmstbillcollect (
    billcollect_no varchar(20) primary key,
    temp_date      date not null,
    contractno     varchar(20) not null,
    amount         numeric(12,2) not null,
    cashtype       varchar(10) not null,
    username       varchar(20) not null,
    loadder        varchar(1) not null default 'N',
    sendno         integer references tblsendbill
);

create table tblmobileevent (
    eventno   serial primary key,
    username  varchar(20) not null,
    event     varchar(50) not null,
    eventtime timestamp not null default now()
);

create function toscreendate(d date) returns text as $$
    select to_char(d, 'DD/MM/YYYY')
$$ language sql;

-- marks the cashier's open bills sent and records who handed them to whom, where and when
create function sp_sendbill(p_username text, p_finusername text, p_address text) returns integer as $$
declare
    v_sendno integer;
begin
    insert into tblsendbill (username, finusername, address)
        values (p_username, p_finusername, p_address) returning sendno into v_sendno;
    update tblmstbillcollect set loadder = 'Y', sendno = v_sendno
        where username = p_username and loadder in ('', 'N');
    return v_sendno;
end
$$ language plpgsql;

create function sp_mobileevent(p_username text, p_event text) returns text as $$
    insert into tblmobileevent (username, event) values (p_username, p_event) returning 'Y'::text
$$ language sql;
